/*
 * Callback that receives the update-needed flag and the remote version string.
 */
package com.galnetia.pulsea66.http;

public interface CheckForNewVersionListener {
	public void onCheckForNewVersionFinish(Boolean needUpdate,String remoteVersion);
}
