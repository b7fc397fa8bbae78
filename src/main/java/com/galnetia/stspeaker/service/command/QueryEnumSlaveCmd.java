package com.galnetia.stspeaker.service.command;

public class QueryEnumSlaveCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (QueryEnumSlaveFilter) lists the node count and the node addresses.
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected QueryEnumSlaveCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x02;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
