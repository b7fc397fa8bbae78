/*
 * Sets the volume (subsystem 0x02, command 0x03) in a 20-byte frame: the first volume at byte 15,
 * the second at byte 16, and the checksum at byte 17.
 */
package com.galnetia.stspeaker.service.command;

public class SoundVolumeCmd extends BaseCmdPacket
{
	public static final int VOLUME_EMPTY = 0xff;
	
	final int DEVICE_ID = 13;
	final int VOLUME1 = 15;
	final int VOLUME2 = 16;
	final int CHECKSUM = 17;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x02, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x7e, };
	
	protected SoundVolumeCmd() {
		data[SUB_SYS - 0]  = 0x02;
		data[CMD - 0] = 0x03;
		data[DEVICE_ID - 0] = 0x00;
		data[VOLUME1 - 0] = 0x00;
		// The second volume starts as VOLUME_EMPTY (0xff), and setParameter never changes it.
		data[VOLUME2 - 0] = (byte)VOLUME_EMPTY;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	public void setParameter(Object ... value) {
		final int volume1 = Integer.valueOf(String.valueOf(value[0]));
		// Only value[0] is read, and it overwrites the first volume byte.
		data[VOLUME1 - 0]  = (byte)volume1;
	}
	
}
