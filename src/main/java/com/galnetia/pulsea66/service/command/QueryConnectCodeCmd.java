package com.galnetia.pulsea66.service.command;

public class QueryConnectCodeCmd extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. Answered as subsystem 4, command 0.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected QueryConnectCodeCmd() {
		super();

		data[SUB_SYS] = 0x04;
		data[CMD] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
