/*
 * Builds the 20-byte configuration write (subsystem 0x00, command 0x0B). setParameter writes an
 * item id into byte 13 and its value into byte 15, each cut to one byte.
 */
package com.galnetia.pulsea66.service.command;

public class SetConfigurationCmd extends BaseCmdPacket {
	private static final int ITEM_ID = 13;
	private static final int ITEM_DATA = 15;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x7E };

	public SetConfigurationCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x0B;
	}

	@Override
	public void setParameter(Object... obj) {
		// The item id uses the same byte 13 as QueryConfigurationCmd, which sends command 0x0C.
		int itemId = Integer.valueOf(String.valueOf(obj[0]));
		int itemData = Integer.valueOf(String.valueOf(obj[1]));

		data[ITEM_ID] = (byte) itemId;
		data[ITEM_DATA] = (byte) itemData;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

}
