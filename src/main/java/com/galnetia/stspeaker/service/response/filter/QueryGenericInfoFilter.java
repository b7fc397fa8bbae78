/*
 * Accepts frames of 57 or more bytes with bytes 8 and 10 both 0, so its result holds the raw frame
 * with defaults 0 and -1.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QueryGenericInfoFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 0 && mData[10] == 0 && mData.length >= 57) {
			return true;
		}
		return false;
	}
	
	@Override
	public void excute() {
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryGenericInfo;
	}



}
