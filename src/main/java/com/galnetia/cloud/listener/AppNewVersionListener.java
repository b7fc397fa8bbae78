/*
 * Callback receiving an app version lookup result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface AppNewVersionListener {
	/*获取新版App*/
	public void getAppVersionFromGalnetiaResult(Object obj);
}
