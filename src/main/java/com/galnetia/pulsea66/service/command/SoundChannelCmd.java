/*
 * Holds a 19-byte frame bounded by 0x7e. The constructor fixes the header bytes, and setParameter
 * writes one channel value at offset 15.
 */
package com.galnetia.pulsea66.service.command;

public class SoundChannelCmd extends BaseCmdPacket {
	public static final int SOUND_CHANNEL_L = 0;
	public static final int SOUND_CHANNEL_R = 1;
	public static final int SOUND_CHANNEL_LR = 2;

	final int DEVICE_ID = 13;
	final int CHANNEL = 15;
	final int CHECKSUM = 16;

	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x7e };

	protected SoundChannelCmd() {
		data[9] = 0x02;
		data[11] = 0x00;
		data[13] = 0x00;
		data[CHANNEL] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... value) {
		// value[0] may be any object whose string form is an integer, such as 2 or "2".
		int channel = Integer.valueOf(String.valueOf(value[0]));
		data[CHANNEL] = (byte) channel;
	}

}
