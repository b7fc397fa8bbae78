/*
 * Queries lamp state (subsystem 0x01, command 0x03) for the device id at byte 13, with the
 * checksum at byte 15 of the 18-byte frame. It takes no parameters, so the base setParameter,
 * which does nothing, applies.
 */
package com.galnetia.stspeaker.service.command;

public class QueryLampStateCmd extends BaseCmdPacket
{
	static final int BRIGHTNESS_EMPTY = 0xff;
	
	final int DEVICE_ID = 13;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x7e, };
	
	protected QueryLampStateCmd() {
		data[SUB_SYS - 0]  = 0x01;
		data[CMD - 0] = 0x03;
		data[DEVICE_ID - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
