package com.galnetia.cloud.listener;

/**
 * Receives the feedback submission result as an untyped Object.
 */
public interface FreedbackListener {
	/**
	 * Interface definition for a callback to be invoked when user submit
	 * suggestion
	 */
	public void onFreebackListener(Object obj);
}
