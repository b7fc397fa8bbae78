/*
 * Builds the 38-byte Bluetooth name frame (subsystem 0x04, command 0x05, sub-type byte 13 zero).
 * setParameter encodes its first argument as UTF-8 and copies up to 19 bytes into bytes 14 to 32.
 * Byte 33 is never written after construction, so a zero byte always follows the name field, and
 * the checksum goes in byte 35.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class SetBluetoothName extends BaseCmdPacket {
	final int DISP_NAME = 14;
	private static final int SUB_TYPE = 13;
	private static final int NAMELENGTH = 19;// 名称的最大长度
	private static final int DISP_NAME_END = 33;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected SetBluetoothName() {
		super();

		data[SUB_SYS] = 0x04;
		data[CMD] = 0x05;
		data[SUB_TYPE] = 0x00;
		data[DISP_NAME] = 0x00;
		data[DISP_NAME_END] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// String.valueOf turns a null argument into the four-character text "null".
		String name = String.valueOf(obj[0]);
		setName(name);
	}

	private void setName(String name) {
		Log.i("GALNETIA", "setName String = " + name);

		int length;

		byte[] nameBuffer = new byte[0];

		try {
			nameBuffer = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A 25-byte name sends only its first 19 bytes, and a multi-byte character split at the
		// cut is sent in part.
		if (nameBuffer.length > NAMELENGTH) {
			length = NAMELENGTH;
		} else {
			length = nameBuffer.length;
		}

		for (int i = 0; i < length; i++) {
			data[DISP_NAME + i] = nameBuffer[i];
			Log.i("GALNETIA",
					String.format("setName String[%d] = %#x", DISP_NAME + i,
							data[DISP_NAME + i]));
		}
	}

}
