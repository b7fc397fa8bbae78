package com.galnetia.stspeaker.listener;

/**
 * Callbacks for adding a node: start, connection code entry, node removal.
 */
public interface AddNewDeviceListener {
	/**
	 * 添加节点回调
	 * @param uniqueNodeName
	 */
	public  void onAddNewDeviceStart(long uniqueNodeName);
	
	/**
	 * 输入连接码回调
	 * @param name
	 */
	public void onInputConnectCode(String name);
	
	/**
	 * 删除节点回调
	 * @param address
	 */
	public void onRemoveDeviceItem(String address);
}
