/*
 * Sets the node's display name (subsystem 0x00, command 0x04) in a 32-byte frame. The name bytes
 * start at byte 13 and the checksum lands at byte 29.
 */
package com.galnetia.stspeaker.service.command;

import android.util.Log;

public class SetNodeNameCmd extends BaseCmdPacket
{
	
	final int DISP_NAME = 13;
	final int NAMELENGTH = 13;
	final int DISP_NAME_END = 28;
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x7e, };
	
	protected SetNodeNameCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x04;
		data[DISP_NAME - 0] = 0x00;
		data[DISP_NAME_END - 0] = 0x00;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	@Override
	public void setParameter(Object ... value) {
		final String name = String.valueOf(value[0]);
		setName(name);
	}
	
	/**
	 * Copies at most 13 bytes of the name, in the platform's default encoding, into bytes 13 to
	 * 25. Longer names are cut, possibly in the middle of a multi-byte character. Bytes past the
	 * new name keep their old contents, so a second, shorter name leaves the tail of the first in
	 * place.
	 */
	private void setName(String name) {
		Log.i("GALNETIA", "setName String = " + name);
		byte[] c = name.getBytes();
		int count = (c.length > 13 ? 13 : c.length);
		for (int i = 0; i < count; ++i) {
			data[DISP_NAME + i ] = c[i];
			Log.i("GALNETIA", String.format("setName String[%d] = %#x", DISP_NAME + i, data[DISP_NAME + i ]));
		}

	}
}
