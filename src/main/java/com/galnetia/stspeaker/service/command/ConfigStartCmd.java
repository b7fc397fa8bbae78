package com.galnetia.stspeaker.service.command;

public class ConfigStartCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; no answer is read (no filter).
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected ConfigStartCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x09;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
