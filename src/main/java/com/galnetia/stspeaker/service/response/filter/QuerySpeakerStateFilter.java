/*
 * Accepts frames of 18 or more bytes with byte 8 equal to 2 and byte 10 equal to 4, then takes
 * mNodeAddr from bytes 0–3 and the unsigned byte 17 as mResult.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QuerySpeakerStateFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 2 && mData[10] == 4 && mData.length >= 18) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mNodeAddr = getIntFromData(0, 4);
		mResult = getIntFromData(17, 1);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QuerySpeakerState;
	}

}
