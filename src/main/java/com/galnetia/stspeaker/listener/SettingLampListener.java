package com.galnetia.stspeaker.listener;

import com.galnetia.stspeaker.NodeInfo;

public interface SettingLampListener {
	/**
	 * 灯开关设置完成回调
	 * @param nodeInfo
	 */
	public void onSettingLampOnOffFinished(NodeInfo nodeInfo);
	
	
	/**
	 * Intermediate brightness update; the final value comes through onBrightnessChangedFinished.
	 */
	public void onBrightnessChanged(NodeInfo nodeInfo,int brightness);
	
	/**
	 * 亮度修改好回调
	 * @param nodeInfo
	 * @param brightness
	 */
	public void onBrightnessChangedFinished(NodeInfo nodeInfo,int brightness);
}
