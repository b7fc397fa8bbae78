/*
 * Builds the 21-byte color scene frame (subsystem 0x01, command 0x04) with brightness byte 17
 * preset to 0xFF. setParameter fills the scene mode at byte 15 and the change cycle at byte 16,
 * and the checksum goes in byte 18.
 */
package com.galnetia.pulsea66.service.command;

import android.util.Log;

public class SetColorSceneModeCmd extends BaseCmdPacket {
	private static final int DEVICE_ID = 13;
	private static final int SCENEMODE = 15;
	private static final int SCENECHANGECYCLE = 16;
	private static final int BRIGHTNESS = 17;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x7E };

	protected SetColorSceneModeCmd() {
		super();
		data[SUB_SYS] = 0x01;
		data[CMD] = 0x04;
		data[DEVICE_ID] = 0x00;
		data[BRIGHTNESS] = (byte) 0xFF;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// Both arguments are required, and each is cut to its low byte, so a cycle of 256 is sent
		// as 0.
		int sceneMode = Integer.valueOf(String.valueOf(obj[0]));
		int sceneChangeCycle = Integer.valueOf(String.valueOf(obj[1]));
		Log.d("setSceneMode", "sceneMode :" + sceneMode
				+ " sceneChangeCycle :" + sceneChangeCycle);
		data[SCENEMODE] = (byte) sceneMode;
		data[SCENECHANGECYCLE] = (byte) sceneChangeCycle;
	}
}
