package com.galnetia.stspeaker.service.command;

public class GetAudioSourceSwitchCmd extends BaseCmdPacket
{
	/**
	 * 16 bytes with the checksum at 13; the answer (GetAudioSourceSwitchFilter) carries the source, set by SetAudioSourceSwitchCmd (0x06).
	 */
	private byte[] data = new byte[] { 0x7e, 
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00, 0x7e, };
	
	protected GetAudioSourceSwitchCmd() {
		data[SUB_SYS - 0]  = 0x04;
		data[CMD - 0] = 0x07;
	}

	@Override
	protected byte[] getData() {
		return data;
	}
	
}
