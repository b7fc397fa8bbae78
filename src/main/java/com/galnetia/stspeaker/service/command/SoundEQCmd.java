/*
 * Picks an EQ preset (subsystem 0x02, command 0x01) at byte 15 for device id 0, in a 19-byte frame
 * whose checksum sits at byte 16.
 */
package com.galnetia.stspeaker.service.command;

public class SoundEQCmd extends BaseCmdPacket
{
	public static final int SOUND_NORMAL = 0;
	public static final int SOUND_POP = 1;
	public static final int SOUND_JAZZ = 2;
	public static final int SOUND_CLASSIC = 3;
	public static final int SOUND_ROCK = 4;
	public static final int SOUND_MOVE = 5;

	
	final int DEVICE_ID = 13;
	final int EQ = 15;
	final int CHECKSUM = 16;
		
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x02, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x7e, };
	
	protected SoundEQCmd() {
		data[SUB_SYS - 0]  = 0x02;
		data[CMD - 0] = 0x01;
		data[DEVICE_ID - 0] = 0x00;
		data[EQ - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	public void setParameter(Object ... value) {
		// Expects one of the SOUND_* presets 0 to 5. The value is not range-checked, only cut to
		// its low byte, so 261 would send 5.
		final int eq = Integer.valueOf(String.valueOf(value[0]));
		data[EQ - 0]  = (byte)eq;
	}
	
}
