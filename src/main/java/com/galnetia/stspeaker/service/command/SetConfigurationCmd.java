/*
 * Writes one configuration item (subsystem 0x00, command 0x0b): the id at byte 13, its value at
 * byte 15, and the checksum at byte 17 of the 20-byte frame. QueryConfigurationCmd uses the same
 * id slot at byte 13.
 */
package com.galnetia.stspeaker.service.command;

public class SetConfigurationCmd extends BaseCmdPacket
{
	private static final int ITEM_ID = 13;
	private static final int ITEM_DATA = 15;
	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x7e, };
	
	public SetConfigurationCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x0b;
	}
	
	@Override
	public void setParameter(Object ... value) {
		// Needs two values, id then data; both keep only their low 8 bits.
		final int id = Integer.valueOf(String.valueOf(value[0]));
		final int idData = Integer.valueOf(String.valueOf(value[1]));
		data[ITEM_ID - 0]  = (byte)id;
		data[ITEM_DATA - 0]  = (byte)idData;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
