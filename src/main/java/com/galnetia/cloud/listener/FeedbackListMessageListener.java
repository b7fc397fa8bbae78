/*
 * Callback receiving a feedback list result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface FeedbackListMessageListener {
	public void onFeedbackListMessageListener(Object obj);
}
