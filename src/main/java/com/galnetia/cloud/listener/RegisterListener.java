/*
 * Callback receiving a registration result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface RegisterListener {
	public void onRegisterListener(Object obj);
}
