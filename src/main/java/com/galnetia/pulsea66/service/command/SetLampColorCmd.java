/*
 * Builds the 23-byte lamp color frame (subsystem 0x01, command 0x02) with color type 0 at byte 15
 * and brightness 0xFF at byte 19. setParameter writes red, green and blue into bytes 16 to 18, and
 * the checksum lands in byte 20.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class SetLampColorCmd extends BaseCmdPacket {

	private static final int DEVICE_ID = 13;
	private static final int COLOR_TYPE = 15;
	private static final int COLOR_R = 16;
	private static final int COLOR_G = 17;
	private static final int COLOR_B = 18;
	private static final int BRIGHTNESS = 19;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x7E };

	protected SetLampColorCmd() {
		super();
		data[SUB_SYS] = 0x01;
		data[CMD] = 0x02;
		data[DEVICE_ID] = 0x00;
		data[COLOR_TYPE] = 0x00;
		data[BRIGHTNESS] = (byte) 0xFF;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// Needs three arguments in R, G, B order. Each is cut to its low byte, so values 0 to 255
		// are kept bit for bit, and 255 is stored as the signed byte -1.
		int color_R = Integer.valueOf(String.valueOf(obj[0]));
		int color_G = Integer.valueOf(String.valueOf(obj[1]));
		int color_B = Integer.valueOf(String.valueOf(obj[2]));
		Log.d("RGB_value", "R = " + color_R + ", G = " + color_G + ", B=" + color_B);
		data[COLOR_R] = (byte) color_R;
		data[COLOR_G] = (byte) color_G;
		data[COLOR_B] = (byte) color_B;
	}
}
