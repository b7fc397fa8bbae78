/*
 * Callback receiving a login result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface LogInListener {
	public void onLogInListener(Object obj);
}
