/*
 * Sets two lamp brightness bytes (subsystem 0x01, command 0x01) in a 20-byte frame whose checksum
 * lands at byte 17, matching CHECKSUM.
 */
package com.galnetia.stspeaker.service.command;

import android.util.Log;

public class LampBrightnessCmd extends BaseCmdPacket
{
	public static final int BRIGHTNESS_EMPTY = 0xff;
	
	final int DEVICE_ID = 13;
	final int BRIGHTNESS1 = 15;
	final int BRIGHTNESS2 = 16;
	final int CHECKSUM = 17;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x7e, };
	
	protected LampBrightnessCmd() {
		data[SUB_SYS - 0]  = 0x01;
		data[CMD - 0] = 0x01;
		data[DEVICE_ID - 0] = 0x00;
		data[BRIGHTNESS1 - 0] = 0x00;
		data[BRIGHTNESS2 - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	/**
	 * Needs at least two values. Each is turned into text and parsed as an int, so 7 and "7" both
	 * work, and non-numeric input throws NumberFormatException. Only the low 8 bits are kept: 300
	 * becomes 44.
	 */
	public void setParameter(Object ... value) {
		final int brightness1 = Integer.valueOf(String.valueOf(value[0]));
		final int brightness2 = Integer.valueOf(String.valueOf(value[1]));
		
		Log.d("GALNETIA", "brightness1 = " + brightness1 + ", brightness2 = " + brightness2);
		data[BRIGHTNESS1 - 0]  = (byte)brightness1;
		data[BRIGHTNESS2 - 0]  = (byte)brightness2;
	}
	
}
