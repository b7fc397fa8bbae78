/*
 * Builds a fixed 20-byte authentication frame with subsystem 0x04, command 0x03 and a constant
 * four-byte pattern in bytes 13 to 16. There is no setParameter override, so any arguments are
 * ignored.
 */
package com.galnetia.pulsea66.service.command;

public class AuthenticationCmd extends BaseCmdPacket {
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x7E };

	protected AuthenticationCmd() {
		super();

		data[SUB_SYS] = 0x04;
		data[CMD] = 0x03;
		data[13] = (byte) 0xAA;
		data[14] = (byte) 0x55;
		data[15] = (byte) 0xFF;
		data[16] = (byte) 0xFE;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
