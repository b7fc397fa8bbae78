package com.galnetia.pulsea66.service.command;

public class ConfigStartCmd extends BaseCmdPacket {
	/**
	 * 16-byte frame with no payload; the checksum goes to byte 13. Opens a configuration session; no answer is read.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected ConfigStartCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x09;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
