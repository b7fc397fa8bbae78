package com.galnetia.cloud.listener;

/**
 * Receives the unread message count result as an untyped Object.
 */
public interface UnReadMsgListener {
	/**
	 * Interface definition for a callback to be invoked when get the amount of
	 * unread message
	 * 
	 */
	public void onUnReadMessageListener(Object obj);
}
