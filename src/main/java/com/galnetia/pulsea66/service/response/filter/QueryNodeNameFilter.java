/*
 * Matches replies with byte 8 0x00, byte 10 0x05 and at least 27 bytes, and reads only the node
 * address from bytes 0–3, little-endian.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryNodeNameFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x00 && mData[10] == 0x05 && mData.length >= 27) ? true : false;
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
