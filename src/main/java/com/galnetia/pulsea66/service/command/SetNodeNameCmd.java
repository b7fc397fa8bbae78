package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class SetNodeNameCmd extends BaseCmdPacket {
	final int DISP_NAME = 13;
	final int NAMELENGTH = 15;// 名称的最大长度
	final int DISP_NAME_END = 28;
	/**
	 * 32-byte frame: name at 13-27, byte 28 left zero after it, checksum at 29.
	 */
	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x7E };

	protected SetNodeNameCmd() {
		super();

		data[SUB_SYS] = 0x00;
		data[CMD] = 0x04;
		data[DISP_NAME] = 0x00;
		data[DISP_NAME_END] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		String name = String.valueOf(obj[0]);
		setName(name);
	}

	private void setName(String name) {
		Log.i("GALNETIA", "setName String = " + name);
		int length;
		// Uses the platform default charset. Names over 15 bytes are cut, possibly in the middle
		// of a character; the rest of the name field is cleared to zero.
		byte[] nameBuffer = name.getBytes();
		if (nameBuffer.length > NAMELENGTH) {
			length = NAMELENGTH;
		} else {
			length = nameBuffer.length;
		}

		for (int i = length; i < NAMELENGTH; i++) {
			data[DISP_NAME + i] = 0x00;
		}
		for (int i = 0; i < length; i++) {
			data[DISP_NAME + i] = nameBuffer[i];
			Log.i("GALNETIA", String.format("setName String[%d] = %#x", DISP_NAME
					+ i, data[DISP_NAME + i]));
		}
	}
}
