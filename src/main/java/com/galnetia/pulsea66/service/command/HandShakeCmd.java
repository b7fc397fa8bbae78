package com.galnetia.pulsea66.service.command;

public class HandShakeCmd extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. Answered as subsystem 0, command 1.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected HandShakeCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x01;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
