/*
 * Builds the 19-byte lamp scene query (subsystem 0x01, command 0x05, device byte 13 zero).
 * setParameter puts a scene mode into byte 15, and the checksum goes in byte 16.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class QueryLampSceneCmd extends BaseCmdPacket {
	private static final int DEVICE_ID = 13;
	private static final int SCENEMODE = 15;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x7E };

	protected QueryLampSceneCmd() {
		super();
		data[SUB_SYS] = 0x01;
		data[CMD] = 0x05;
		data[DEVICE_ID] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// Only the low byte is kept, and a non-numeric argument throws NumberFormatException.
		int sceneMode = Integer.valueOf(String.valueOf(obj[0]));
		Log.d("queryscenemode", sceneMode + "");
		data[SCENEMODE] = (byte) sceneMode;
	}
}
