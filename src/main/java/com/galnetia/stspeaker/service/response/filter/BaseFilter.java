/*
 * Base class for response matchers, each reused frame after frame. isLegal loads mData and must
 * run before excute, which decodes fields that getResult copies into a new RespResult. Any field a
 * subclass never sets keeps its default.
 */
package com.galnetia.stspeaker.service.response.filter;

import com.galnetia.stspeaker.service.command.CmdEnum;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.service.response.RespUtil;

public abstract class BaseFilter {
	protected byte[] mData = null;
	protected int mNodeAddr = -1;
	protected int mResult = 0;
	protected CmdEnum mCmdType;
	
	public boolean isLegal(byte[] data) {
		mData = data;
		// Twelve bytes ensure that indexes 8 and 10, which these filters test, exist.
		if(null != mData && mData.length < 12) {
			return false;
		}
		return isCanHandle();
	}
	
	protected abstract boolean isCanHandle();
	public abstract void excute();
	public abstract CmdEnum getCmdType();

	public RespResult getResult() {
		RespResult result = new RespResult();
		result.setData(mData);
		result.setNodeAddr(mNodeAddr);
		result.setResult(mResult);
		result.setCmd(getCmdType());
		return result;
	}
	
	protected int getIntFromData(int offset, int len) {
		return RespUtil.byteArrayToInt(mData, offset, len);
	}
	
}
