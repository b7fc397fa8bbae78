/*
 * Holds a 19-byte frame bounded by 0x7e. The constructor fixes the header bytes, with offset 11
 * set to 0x01, and setParameter writes the EQ preset at offset 15.
 */
package com.galnetia.pulsea66.service.command;

public class SoundEQCmd extends BaseCmdPacket {
	public static final int SOUND_NORMAL = 0;
	public static final int SOUND_POP = 1;
	public static final int SOUND_JAZZ = 2;
	public static final int SOUND_CLASSIC = 3;
	public static final int SOUND_ROCK = 4;
	public static final int SOUND_MOVE = 5;

	final int DEVICE_ID = 13;
	final int EQ = 15;
	final int CHECKSUM = 16;

	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x7e };

	protected SoundEQCmd() {
		data[9] = 0x02;
		data[11] = 0x01;
		data[13] = 0x00;
		data[EQ] = 0x00;
	}

	/**
	 * Returns the array itself, so a later setParameter call changes bytes the caller already
	 * holds.
	 */
	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... value) {
		int eq = Integer.valueOf(String.valueOf(value[0]));
		data[EQ] = (byte) eq;
	}

}
