/*
 * Declares a single no-argument callback that signals remembered information is done.
 */
package com.galnetia.stspeaker.listener;

public interface RememberInfoListener {
	
	public void onRememberInfoFinished();

}
