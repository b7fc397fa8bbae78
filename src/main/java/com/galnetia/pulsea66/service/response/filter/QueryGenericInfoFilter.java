/*
 * Matches replies with byte 8 0x00, byte 10 0x00 and at least 58 bytes. excute extracts no field.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryGenericInfoFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x00 && mData[10] == 0x00 && mData.length >= 58) ? true : false;
	}

	@Override
	public void excute() {
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryGenericInfo;
	}

}
