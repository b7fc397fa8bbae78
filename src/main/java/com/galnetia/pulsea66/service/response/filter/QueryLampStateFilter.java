/*
 * Matches byte 8 0x01 and byte 10 0x03 in replies of 21 or more bytes, and reads bytes 0–3 as the
 * node address.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryLampStateFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x01 && mData[10] == 0x03 && mData.length >= 21) ? true : false;
	}

	@Override
	public void excute() {
		mNodeAddr = getIntFromData(0, 4);
		// Read as a signed byte, so 0xFF gives -1.
		mResult = mData[15];
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryLampState;
	}

}
