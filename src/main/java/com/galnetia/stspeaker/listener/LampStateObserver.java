/*
 * Declares a single no-argument callback that signals a lamp state change.
 */
package com.galnetia.stspeaker.listener;

public interface LampStateObserver {

	public void LampStateChaned();
}
