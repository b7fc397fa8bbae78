/*
 * Declares a callback that receives a device item's uuid string.
 */
package com.galnetia.stspeaker.listener;

public interface RemoveDeviceListener {
	
	/**
	 * 节点点击回调
	 * @param uuid
	 */
	public void onRemoveDeviceItemDo(String uuid);

}
