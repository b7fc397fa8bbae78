package com.galnetia.pulsea66.service.command;

public class ConfigEndCmd extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. Closes a configuration session; no answer is read.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected ConfigEndCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x0A;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
