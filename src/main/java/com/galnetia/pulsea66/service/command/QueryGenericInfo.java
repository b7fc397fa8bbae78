package com.galnetia.pulsea66.service.command;

public class QueryGenericInfo extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. The answer (name, product id, versions, serial) is read by QueryGenericInfoFilter.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected QueryGenericInfo() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
