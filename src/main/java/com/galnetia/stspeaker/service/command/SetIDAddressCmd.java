/*
 * Assigns an ID address (subsystem 0x04, command 0x02, control type 0x00 at byte 13) carried in
 * bytes 17 to 20. The 24-byte frame puts its checksum at byte 21. SetIDAddressDCmd builds the same
 * frame with control type 0x01.
 */
package com.galnetia.stspeaker.service.command;

import android.util.Log;

public class SetIDAddressCmd extends BaseCmdPacket
{
	final int CONTROL_TYPE = 13;
	final int ID_ADDRESS = 17;
	
	byte[]	data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	public SetIDAddressCmd() {
		data[SUB_SYS - 0] = 0x04;
		data[CMD - 0] = 0x02;
		data[CONTROL_TYPE - 0] = 0x00;
		data[ID_ADDRESS - 0] = 0x00;
	}
	
	@Override
	protected byte[] getData() {
		return data;
	}
	
	@Override
	public void setParameter(Object ... value) {
		// value[0] is parsed as a long, and only its low 32 bits reach the frame.
		final long code = Long.valueOf(String.valueOf(value[0]));
		setCode(code);
	}
	
	/**
	 * Public, so callers can set the address directly without setParameter. Writes the lowest byte
	 * first: 0x0A0B0C0D becomes 0D 0C 0B 0A in bytes 17 to 20.
	 */
	public void setCode(long code) {
		// little endian, 4 bytes
		data[ID_ADDRESS + 0] = (byte)code;
		code >>>= 8;
		data[ID_ADDRESS + 1] = (byte)code;
		code >>>= 8;
		data[ID_ADDRESS + 2] = (byte)code;
		code >>>= 8;
		data[ID_ADDRESS + 3] = (byte)code;
		Log.i("GALNETIA", String.format("setIDAddr. data[13] = %#x", data[ID_ADDRESS + 0]));
		Log.i("GALNETIA", String.format("setIDAddr. data[14] = %#x", data[ID_ADDRESS + 1]));
		Log.i("GALNETIA", String.format("setIDAddr. data[15] = %#x", data[ID_ADDRESS + 2]));
		Log.i("GALNETIA", String.format("setIDAddr. data[16] = %#x", data[ID_ADDRESS + 3]));
	}
}
