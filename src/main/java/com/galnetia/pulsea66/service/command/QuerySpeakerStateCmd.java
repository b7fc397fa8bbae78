package com.galnetia.pulsea66.service.command;

/**
 * 18-byte frame: device id at byte 13, checksum at byte 15. The answer is read by QuerySpeakerStateFilter.
 */
public class QuerySpeakerStateCmd extends BaseCmdPacket {

	final int DEVICE_ID = 13;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x7E };

	protected QuerySpeakerStateCmd() {
		super();

		data[SUB_SYS] = 0x02;
		data[CMD] = 0x04;
		data[DEVICE_ID] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
}
