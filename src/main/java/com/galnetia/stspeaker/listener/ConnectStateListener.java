/*
 * Declares a no-argument callback for a lost Bluetooth connection.
 */
package com.galnetia.stspeaker.listener;

public interface ConnectStateListener {
	
	/**
	 * 打开蓝牙，链接蓝牙后断开回调
	 */
	public void onLostBTFinished();
}
