/*
 * Builds the 24-byte ID address frame (subsystem 0x04, command 0x02) with control type byte 13
 * left zero. setCode writes a 32-bit ID, least significant byte first, into bytes 17 to 20, and
 * the checksum lands in byte 21.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class SetIDAddressCmd extends BaseCmdPacket {
	final int CONTROL_TYPE = 13;
	final int ID_ADDRESS = 17;
	byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x7e };

	public SetIDAddressCmd() {
		super();

		data[SUB_SYS] = 0x04;
		data[CMD] = 0x02;
		data[CONTROL_TYPE] = 0x00;
		data[ID_ADDRESS] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {// 设置ID地址
		// Parses the first argument as a long, so numeric strings and boxed numbers both work.
		// setCode is public and can also be called directly with a long.
		long code = Long.valueOf(String.valueOf(obj[0]));
		setCode(code);
	}

	public void setCode(long code) {
		// For example, 0x01020304 gives 04 03 02 01 in bytes 17 to 20; any bits above the low 32
		// are dropped.
		data[ID_ADDRESS + 0] = (byte) code;
		code >>>= 8;
		data[ID_ADDRESS + 1] = (byte) code;
		code >>>= 8;
		data[ID_ADDRESS + 2] = (byte) code;
		code >>>= 8;
		data[ID_ADDRESS + 3] = (byte) code;

		Log.i("GALNETIA",
				String.format("setIDAddr. data[13] = %#x", data[ID_ADDRESS + 0]));
		Log.i("GALNETIA",
				String.format("setIDAddr. data[14] = %#x", data[ID_ADDRESS + 1]));
		Log.i("GALNETIA",
				String.format("setIDAddr. data[15] = %#x", data[ID_ADDRESS + 2]));
		Log.i("GALNETIA",
				String.format("setIDAddr. data[16] = %#x", data[ID_ADDRESS + 3]));
	}

}
