/*
 * Base for reply matchers. isLegal stores the frame and rejects null or frames under 12 bytes
 * before asking the subclass, so subclasses can read bytes 8 and 10 safely. excute fills mNodeAddr
 * and mResult, and getResult packs them into a new RespResult.
 */
package com.galnetia.pulsea66.service.response.filter;

import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.service.response.RespUtil;

public abstract class BaseFilter {
	protected CmdEnum mCmdType;
	protected byte[] mData = null;
	/**
	 * Stays -1 unless excute sets it, and isLegal never resets it.
	 */
	protected int mNodeAddr = -1;
	protected int mResult = 0;

	public boolean isLegal(byte[] data) {
		mData = data;
		if (mData == null || mData.length < 12) {
			return false;
		}

		return isCanHandle();
	}

	protected abstract boolean isCanHandle();

	public abstract void excute();

	public RespResult getResult() {
		RespResult result = new RespResult();
		result.setData(mData);
		result.setNodeAddr(mNodeAddr);
		result.setResult(mResult);
		result.setCmd(getCmdType());

		return result;
	}

	protected int getIntFromData(int start, int quantity) {
		return RespUtil.byteArrayToInt(mData, start, quantity);
	}

	public abstract CmdEnum getCmdType();

}
