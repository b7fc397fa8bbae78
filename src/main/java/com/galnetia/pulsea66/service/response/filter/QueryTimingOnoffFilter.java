/*
 * Matches replies with byte 8 0x01, byte 10 0x07 and at least 16 bytes, and reports them as
 * QueryTimedOffCongfig. excute extracts no field.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryTimingOnoffFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x01 && mData[10] == 0x07 && mData.length >= 16) ? true : false;
	}

	@Override
	public void excute() {
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryTimedOffCongfig;
	}

}
