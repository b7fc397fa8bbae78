package com.galnetia.stspeaker.service.command;

public class QuerySpeakerStateCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (QuerySpeakerStateFilter) carries channel, EQ, mute and volumes.
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected QuerySpeakerStateCmd() {
		data[SUB_SYS - 0]  = 0x02;
		data[CMD - 0] = 0x04;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
