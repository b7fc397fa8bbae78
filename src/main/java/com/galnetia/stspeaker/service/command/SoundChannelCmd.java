/*
 * Selects the output channel (subsystem 0x02, command 0x00) at byte 15 for device id 0. The
 * 19-byte frame sums bytes 1 to 15 into byte 16, which is CHECKSUM.
 */
package com.galnetia.stspeaker.service.command;

public class SoundChannelCmd extends BaseCmdPacket
{
	public static final int SOUND_CHANNEL_L = 0;  //left
	public static final int SOUND_CHANNEL_R = 1;  //right
	public static final int SOUND_CHANNEL_LR = 2; //left and right
	
	
	final int DEVICE_ID = 13;
	final int CHANNEL = 15;
	final int CHECKSUM = 16;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x02, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x7e, };
	
	protected SoundChannelCmd() {
		data[SUB_SYS - 0]  = 0x02;
		data[CMD - 0] = 0x00;
		data[DEVICE_ID - 0] = 0x00;
		data[CHANNEL - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	public void setParameter(Object ... value) {
		// Expects SOUND_CHANNEL_L, SOUND_CHANNEL_R or SOUND_CHANNEL_LR, but any parsed int is
		// accepted and cut to one byte.
		final int channel = Integer.valueOf(String.valueOf(value[0]));
		data[CHANNEL - 0]  = (byte)channel;
	}
	
}
