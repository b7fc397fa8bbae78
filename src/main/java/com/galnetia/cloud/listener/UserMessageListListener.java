package com.galnetia.cloud.listener;

/**
 * Receives the loaded user message list as an untyped Object.
 */
public interface UserMessageListListener {
	/**
	 * Interface definition for a callback to be invoked when user message list
	 * data loaded finished.
	 * 
	 * @param obj
	 */
	public void onDataLoadFinished(Object obj);
}
