/*
 * Accepts frames of 79 or more bytes with byte 8 equal to 0 and byte 10 equal to 2, then decodes
 * bytes 14–15 little-endian into mResult.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QueryEnumSlaveFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 0 && mData[10] == 2 && mData.length >= 79) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mResult = getIntFromData(14, 2);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryEnumSlave;
	}

}
