/*
 * Declares a callback that passes an integer state when communication is lost.
 */
package com.galnetia.stspeaker.listener;

public interface CommutionStateListener {
	/**
	 * 音响液晶屏及时钟音频断开通讯回调接口
	 * @param state
	 */
	public void onLostCommutionFinished(int state);
}
