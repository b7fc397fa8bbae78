/*
 * Accepts frames of 13 or more bytes with byte 8 equal to 0 and byte 10 equal to 1, then stores
 * byte 12, signed, in mResult.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class HandShakeFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData.length >= 13 && mData[8] == 0 && mData[10] == 1) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mResult = mData[12];
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.HandShake;
	}
}
