/*
 * Callback receiving a firmware check result as an untyped Object.
 */
package com.galnetia.cloud.listener;

public interface FirmwareListner {
	
	void onFirmwareListner(Object obj);
}
