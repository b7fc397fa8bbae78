/*
 * Holds a 20-byte frame bounded by 0x7e, one byte longer than the other sound commands.
 * setParameter writes only the first volume byte, at offset 15.
 */
package com.galnetia.pulsea66.service.command;

public class SoundVolumeCmd extends BaseCmdPacket {
	public static final int VOLUME_EMPTY = 0xff;
	
	final int DEVICE_ID = 13;
	final int VOLUME1 = 15;
	final int VOLUME2 = 16;
	final int CHECKSUM = 17;

	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7e };

	protected SoundVolumeCmd() {
		data[9] = 0x02;
		data[11] = 0x03;
		data[13] = 0;
		data[VOLUME1] = 0x00;
		// Offset 16 starts as 0xff, and setParameter never changes it.
		data[VOLUME2] = (byte) VOLUME_EMPTY;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... value) {
		int volume1 = Integer.valueOf(String.valueOf(value[0]));
		data[VOLUME1] = (byte) volume1;
	}

}
