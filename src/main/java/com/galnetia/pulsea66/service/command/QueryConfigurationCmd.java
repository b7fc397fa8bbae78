/*
 * Builds the 18-byte configuration query (subsystem 0x00, command 0x0C). setParameter puts the
 * item id into byte 13, and in this shorter frame the checksum lands in byte 15.
 */
package com.galnetia.pulsea66.service.command;

public class QueryConfigurationCmd extends BaseCmdPacket {
	private static final int ITEM_ID = 13;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x7E };

	public QueryConfigurationCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x0C;
	}

	@Override
	public void setParameter(Object... obj) {
		int itemId = Integer.valueOf(String.valueOf(obj[0]));

		data[ITEM_ID] = (byte) itemId;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
