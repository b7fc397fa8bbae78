/*
 * Asks for the node name (subsystem 0x00, command 0x05) with no payload; the 16-byte frame puts
 * its checksum at byte 13.
 */
package com.galnetia.stspeaker.service.command;

public class QueryNodeNameCmd extends BaseCmdPacket
{
	public static final int queryNameNameTimeOut = 4200;
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected QueryNodeNameCmd() {
		data[SUB_SYS - 0]  = 0x00;
		data[CMD - 0] = 0x05;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
	/**
	 * Replaces the base value of 5000, so callers wait 4200 for this reply.
	 */
	@Override
	public int getTimeOut() {
		return queryNameNameTimeOut;
	}
	
}
