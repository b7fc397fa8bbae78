/*
 * Holds a 19-byte frame bounded by 0x7e. The constructor fixes the header bytes and clears the
 * mute flag at offset 15, which setParameter then overwrites.
 */
package com.galnetia.pulsea66.service.command;

public class SoundMuteCmd extends BaseCmdPacket {
	public static final int SOUND_MUTE = 1;
	public static final int SOUND_NONMUTE = 0;

	final int DEVICE_ID = 13;
	final int MUTE_FLAG = 15;
	final int CHECKSUM = 16;

	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x7e };

	protected SoundMuteCmd() {
		// Replaces the 0x01 that the initializer put at this offset.
		data[9] = 0x02;
		data[11] = 0x02;
		data[13] = 0x00;
		data[MUTE_FLAG] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... value) {
		int mute = Integer.valueOf(String.valueOf(value[0]));
		data[MUTE_FLAG] = (byte) mute;
	}

}
