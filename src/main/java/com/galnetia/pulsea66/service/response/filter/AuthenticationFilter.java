/*
 * Matches replies whose byte 8 is 0x04 and byte 10 is 0x03, and takes byte 12 as the result.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class AuthenticationFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x04 && mData[10] == 0x03 && mData.length >= 13) ? true : false;
	}

	@Override
	public void excute() {
		mResult = mData[12];
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.Authentication;
	}

}
