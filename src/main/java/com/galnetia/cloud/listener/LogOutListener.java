/*
 * Callback receiving a logout result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface LogOutListener {
	
	public void onLogOutListener(Object obj);
}
