/*
 * Builds the 16-byte node name query (subsystem 0x00, command 0x05). It reports a timeout of 4200
 * in place of the base value of 5000.
 */
package com.galnetia.pulsea66.service.command;

public class QueryNodeNameCmd extends BaseCmdPacket {
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	public static final int queryNodeNameTimeOut = 4200;

	protected QueryNodeNameCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x05;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public int getTimeOut() {
		return queryNodeNameTimeOut;
	}

}
