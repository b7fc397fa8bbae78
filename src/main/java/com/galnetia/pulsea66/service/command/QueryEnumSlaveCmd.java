package com.galnetia.pulsea66.service.command;

public class QueryEnumSlaveCmd extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. The answer is read by QueryEnumSlaveFilter.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected QueryEnumSlaveCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x02;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
