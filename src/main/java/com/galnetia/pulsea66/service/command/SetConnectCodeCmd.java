/*
 * Builds the 20-byte connect code frame (subsystem 0x04, command 0x01). The code from setParameter
 * is stored as four bytes, least significant first, in bytes 13 to 16, and the checksum follows at
 * 17.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class SetConnectCodeCmd extends BaseCmdPacket {
	final int CONNECT_CODE = 13;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x7E };

	protected SetConnectCodeCmd() {
		super();

		data[SUB_SYS] = 0x04;
		data[CMD] = 0x01;
		data[CONNECT_CODE] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// Long.valueOf accepts the whole long range, but only the low 32 bits reach the frame.
		long code = Long.valueOf(String.valueOf(obj[0]));
		setCode(code);
	}

	private void setCode(long code) {
		// For example, 0x12345678 gives 78 56 34 12 in bytes 13 to 16, and -1 gives FF FF FF FF.
		data[CONNECT_CODE] = (byte) code;
		code >>>= 8;
		data[CONNECT_CODE + 1] = (byte) code;
		code >>>= 8;
		data[CONNECT_CODE + 2] = (byte) code;
		code >>>= 8;
		data[CONNECT_CODE + 3] = (byte) code;

		Log.i("GALNETIA", String.format("setCode. data[13] = %#x", data[13]));
		Log.i("GALNETIA", String.format("setCode. data[14] = %#x", data[14]));
		Log.i("GALNETIA", String.format("setCode. data[15] = %#x", data[15]));
		Log.i("GALNETIA", String.format("setCode. data[16] = %#x", data[16]));
	}
}
