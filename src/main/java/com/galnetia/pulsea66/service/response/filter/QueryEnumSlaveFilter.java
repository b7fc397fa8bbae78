/*
 * Matches replies with byte 8 0x00, byte 10 0x02 and at least 79 bytes, and takes bytes 14 and 15
 * as a little-endian result.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryEnumSlaveFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x00 && mData[10] == 0x02 && mData.length >= 79) ? true : false;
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
