/*
 * Accepts frames of at least 15 bytes whose byte 8 is 4 and byte 10 is 7, then stores the unsigned
 * byte 12 in mResult.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;

public class GetAudioSourceSwitchFilter extends BaseFilter {

	@Override
	protected boolean isCanHandle() {
		if (mData[8] == 4 && mData[10] == 7 && mData.length >= 15) {
			return true;
		}
		return false;
	}

	@Override
	public void excute() {
		mResult = getIntFromData(12, 1);
	}

	@Override
	public CmdEnum getCmdType() {
		return CmdEnum.GetAudioSourceSwitch;
	}

}
