/*
 * Sends a four-byte connect code (subsystem 0x04, command 0x01) in bytes 13 to 16, with the
 * checksum right after it at byte 17 of the 20-byte frame.
 */
package com.galnetia.stspeaker.service.command;

import android.util.Log;

public class SetConnectCodeCmd extends BaseCmdPacket
{
	
	final int CONNECT_CODE = 13;
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x7e, };
	
	protected SetConnectCodeCmd() {
		data[SUB_SYS - 0]  = 0x04;
		data[CMD - 0] = 0x01;
		data[CONNECT_CODE - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	@Override
	public void setParameter(Object ... value) {
		// Parsed as a long so that codes above the int range are accepted; setCode drops anything
		// past 32 bits.
		final long connetCode = Long.valueOf(String.valueOf(value[0]));
		setCode(connetCode);
	}
	
	/**
	 * Stores the code little-endian, so 0x12345678 becomes 78 56 34 12 in bytes 13 to 16. The log
	 * lines print each stored byte as hex.
	 */
	private void setCode(long code) {
		// little endian, 4 bytes
		data[CONNECT_CODE + 0] = (byte)code;
		code >>>= 8;
		data[CONNECT_CODE + 1] = (byte)code;
		code >>>= 8;
		data[CONNECT_CODE + 2] = (byte)code;
		code >>>= 8;
		data[CONNECT_CODE + 3] = (byte)code;
		Log.i("GALNETIA", String.format("setCode. data[13] = %#x", data[CONNECT_CODE + 0]));
		Log.i("GALNETIA", String.format("setCode. data[14] = %#x", data[CONNECT_CODE + 1]));
		Log.i("GALNETIA", String.format("setCode. data[15] = %#x", data[CONNECT_CODE + 2]));
		Log.i("GALNETIA", String.format("setCode. data[16] = %#x", data[CONNECT_CODE + 3]));

	}
}
