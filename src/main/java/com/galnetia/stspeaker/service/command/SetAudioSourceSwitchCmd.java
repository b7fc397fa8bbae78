/*
 * Sets the audio source link type at byte 15 (subsystem 0x04, command 0x06) for device id 0 at
 * byte 13. The 19-byte frame is checksummed into byte 16.
 */
package com.galnetia.stspeaker.service.command;

public class SetAudioSourceSwitchCmd extends BaseCmdPacket
{
	final int DEVICE_ID = 13;
	final int LINK_TYPE = 15;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x7e, };
	
	protected SetAudioSourceSwitchCmd() {
		data[SUB_SYS - 0] = 0x04;
		data[CMD - 0] = 0x06;
		data[DEVICE_ID - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	@Override
	public void setParameter(Object ... value) {
		// value[0] is parsed as an int and cut to one byte before it is stored.
		final int type = Integer.valueOf(String.valueOf(value[0]));
		data[LINK_TYPE - 0] = (byte)type;
	}
	
}
