/*
 * Sets the lamp on/off flag at byte 15 (subsystem 0x01, command 0x00) in a 20-byte frame that is
 * checksummed into byte 17.
 */
package com.galnetia.stspeaker.service.command;

public class LampOnOffCmd extends BaseCmdPacket
{
	public static final int LAMP_ON = 0;
	public static final int LAMP_OFF = 1;
	
	final int DEVICE_ID = 13;
	final int ONOFF_FLAG = 15;
	final int CHECKSUM = 17;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x01, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x7e, };
	
	protected LampOnOffCmd() {
		data[SUB_SYS - 0] = 0x01;
		data[CMD - 0] = 0x00;
		data[DEVICE_ID - 0] = 0x00;
		data[ONOFF_FLAG - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	/**
	 * value[0] is parsed as an int and cut to one byte. LAMP_ON (0) and LAMP_OFF (1) are the named
	 * values.
	 */
	public void setParameter(Object ... value) {
		final int onOff = Integer.valueOf(String.valueOf(value[0]));
		data[ONOFF_FLAG - 0]  = (byte)onOff;
	}
}
