package com.galnetia.stspeaker.listener;

import com.galnetia.stspeaker.NodeInfo;

/**
 * Rename flow: onSettingNameStart begins it, onSettingNameFinished delivers the text.
 */
public interface SettingNameListener {

	/**
	 * 修改设备名称回调
	 * @param nodeInfo
	 */
	public void onSettingName(NodeInfo nodeInfo);
	
	/**
	 * 修改设备名称回调
	 */
	public void onSettingNameStart();
	
	/**输入修改名字回调
	 * @param context
	 */
	public void onSettingNameFinished(String context);
	
	/**删除节点回调
	 * @param nodeInfo
	 */
	public void onDeleteDeviceItem(NodeInfo nodeInfo);
	
	
}
