/*
 * Accepts frames of 27 or more bytes with byte 8 equal to 0 and byte 10 equal to 5, then takes
 * mNodeAddr from bytes 0–3 little-endian.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class QueryNodeNameFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 0 && mData[10] == 5 && mData.length >= 27) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mNodeAddr = getIntFromData(0, 4);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryNodeName;
	}

}
