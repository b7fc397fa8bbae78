/*
 * Matches replies with byte 8 0x01, byte 10 0x05 and at least 17 bytes. excute extracts no field.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;

public class QueryLampSceneFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		return (mData[8] == 0x01 && mData[10] == 0x05 && mData.length >= 17) ? true : false;
	}

	@Override
	public void excute() {
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.QueryLampScene;
	}

}
