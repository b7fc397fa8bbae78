/*
 * Holds an 18-byte frame bounded by 0x7e bytes. The constructor sets fixed header bytes, and
 * setParameter fills offsets 13 and 14.
 */
package com.galnetia.pulsea66.service.command;

public class SetSimulativeCmd extends BaseCmdPacket {
	private static final int FLAG = 13;
	private static final int ITEM_TYPE = 14;
	private byte[] data = {0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x7e};
	
	public SetSimulativeCmd() {
		data[9] = 0x00;
		data[11] = FLAG;
	}

	@Override
	protected byte[] getData() {
		return data;
	}

	@Override
	public void setParameter(Object... value) {
		int flag = Integer.valueOf(String.valueOf(value[0]));
		int item_type = Integer.valueOf(String.valueOf(value[1]));
		
		// The byte cast keeps only the low 8 bits, so 300 becomes 44.
		data[FLAG] = (byte) flag;
		data[ITEM_TYPE] = (byte) item_type;
	}

}
