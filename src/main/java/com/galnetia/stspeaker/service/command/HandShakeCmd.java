package com.galnetia.stspeaker.service.command;

public class HandShakeCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (HandShakeFilter) carries the status at byte 13.
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected HandShakeCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x01;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
