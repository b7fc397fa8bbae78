/*
 * Matches byte 8 0x02 and byte 10 0x04 in replies of 18 or more bytes. It reads bytes 0–3 as the
 * node address and byte 17 as an unsigned result.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QuerySpeakerStateFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x02 && mData[10] == 0x04 && mData.length >= 18) ? true : false;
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
