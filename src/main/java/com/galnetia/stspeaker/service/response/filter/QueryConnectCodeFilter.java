/*
 * Accepts frames of at least 15 bytes with byte 8 equal to 4 and byte 10 equal to 0, then reads
 * bytes 0–3 little-endian as mNodeAddr.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QueryConnectCodeFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 4 && mData[10] == 0 && mData.length >= 15) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mNodeAddr = getIntFromData(0, 4);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryConnectCode;
	}

}
