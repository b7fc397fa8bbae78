package com.galnetia.stspeaker.service.command;

public class QueryGenericInfo extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (QueryGenericInfoFilter) carries name, product id, versions and serial number.
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected QueryGenericInfo() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
