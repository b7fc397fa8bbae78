/*
 * Accepts frames of at least 21 bytes with byte 8 equal to 1 and byte 10 equal to 3, then takes
 * mNodeAddr from bytes 0–3 and byte 15, signed, as mResult.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QueryLampStateFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 1 && mData[10] == 3 && mData.length >= 21) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mNodeAddr = getIntFromData(0, 4);
		mResult = mData[15];
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryLampState;
	}

}
