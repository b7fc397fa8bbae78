/*
 * Mutes or unmutes (subsystem 0x02, command 0x02) through the flag at byte 15; the 19-byte frame
 * is checksummed into byte 16.
 */
package com.galnetia.stspeaker.service.command;

public class SoundMuteCmd extends BaseCmdPacket
{
	public static final int SOUND_MUTE = 1;
	public static final int SOUND_NONMUTE = 0;
	
	final int DEVICE_ID = 13;
	final int MUTE_FLAG = 15;
	final int CHECKSUM = 16;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x01, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x7e, };
	
	protected SoundMuteCmd() {
		data[SUB_SYS - 0]  = 0x02;
		data[CMD - 0] = 0x02;
		data[DEVICE_ID - 0] = 0x00;
		data[MUTE_FLAG - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	public void setParameter(Object ... value) {
		// Takes SOUND_MUTE (1) or SOUND_NONMUTE (0); any other int is sent as its low byte.
		final int mute = Integer.valueOf(String.valueOf(value[0]));
		data[MUTE_FLAG - 0]  = (byte)mute;
	}
	
}
