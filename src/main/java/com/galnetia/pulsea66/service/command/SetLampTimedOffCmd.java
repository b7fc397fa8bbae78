/*
 * Builds the 20-byte lamp timed-off frame (subsystem 0x01, command 0x06, device byte 13 zero).
 * setParameter writes its two arguments, each cut to one byte, into bytes 15 and 16.
 */
package com.galnetia.pulsea66.service.command;

public class SetLampTimedOffCmd extends BaseCmdPacket {

	private static final int DEVICE_ID = 13;
	private static final int TIMED_OFF = 15;
	private static final int TIMED_DELAY = 16;

	private byte[] data = new byte[] { 0x7E, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x7E };

	protected SetLampTimedOffCmd() {
		super();
		data[SUB_SYS] = 0x01;
		data[CMD] = 0x06;
		data[DEVICE_ID] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... obj) {
		// Both arguments are parsed before either byte is written, so a missing second argument
		// throws ArrayIndexOutOfBoundsException and leaves the frame unchanged.
		int time_off = Integer.valueOf(String.valueOf(obj[0]));
		int timed_delay = Integer.valueOf(String.valueOf(obj[1]));
		data[TIMED_OFF] = (byte) time_off;
		data[TIMED_DELAY] = (byte) timed_delay;
	}
}
