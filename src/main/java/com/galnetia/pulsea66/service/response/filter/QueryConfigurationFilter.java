/*
 * Matches replies with byte 8 0x00, byte 10 0x0c and at least 16 bytes. The result is bytes 14 and
 * 15, little-endian, so 0x34 0x12 gives 4660.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryConfigurationFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x00 && mData[10] == 0x0c && mData.length >= 16) ? true : false;
	}

	@Override
	public void excute() {
		mResult = getIntFromData(14, 2);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryConfiguration;
	}

}
