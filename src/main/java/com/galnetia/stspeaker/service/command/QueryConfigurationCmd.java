/*
 * Asks for one configuration item (subsystem 0x00, command 0x0c). The item id at byte 13 is the
 * only payload, and the 18-byte frame takes its checksum at byte 15.
 */
package com.galnetia.stspeaker.service.command;

public class QueryConfigurationCmd extends BaseCmdPacket
{
	private static final int ITEM_ID = 13;
	private byte[] data = new byte[] { 0x7e, 0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x7e, };
	
	public QueryConfigurationCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x0c;
	}
	
	@Override
	public void setParameter(Object ... value) {
		// Only the low 8 bits of the parsed id are sent.
		final int id = Integer.valueOf(String.valueOf(value[0]));
		data[ITEM_ID - 0]  = (byte)id;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
