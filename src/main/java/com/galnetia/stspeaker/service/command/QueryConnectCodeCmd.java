package com.galnetia.stspeaker.service.command;

public class QueryConnectCodeCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (QueryConnectCodeFilter) carries the four-byte code.
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected QueryConnectCodeCmd() {
		data[SUB_SYS - 0]  = 0x04;
		data[CMD - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
