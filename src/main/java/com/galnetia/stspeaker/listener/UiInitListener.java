/*
 * Declares a single no-argument callback that asks a page to refresh.
 */
package com.galnetia.stspeaker.listener;

public interface UiInitListener {
	
	public void refreshUI();

}
