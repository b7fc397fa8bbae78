/*
 * Builds a fixed 18-byte lamp state query (subsystem 0x01, command 0x03, device byte 13 zero).
 * There is no setParameter override, so any arguments are ignored.
 */
package com.galnetia.pulsea66.service.command;

public class QueryLampStateCmd extends BaseCmdPacket {

	final int DEVICE_ID = 13;

	final static int BRIGHTNESS_EMPTY = 255;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x7E };

	protected QueryLampStateCmd() {
		super();

		data[SUB_SYS] = 0x01;
		data[CMD] = 0x03;
		data[DEVICE_ID] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
}
