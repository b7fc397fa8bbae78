/*
 * Callback receiving a push message result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface PushListener {
	public void onPushListener(Object obj);
}
