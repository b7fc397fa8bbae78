/*
 * Callback passing a result Object along with an int message id.
 */
package com.galnetia.cloud.listener;

public interface MessageIdListener {
	public void onMessageID(Object obj,int messageId);
}
