/*
 * Declares version lookups (remote firmware, remote app, local app, a lamp's firmware by MAC and
 * product code) and version-observer registration.
 */
package com.galnetia.pulsea66.update;

public interface UpdateInterface {
	public String getRemoteFirmwareVersion();

	public String getRemoteAppVersion();

	public String getAppVersion();

	public String getLampFirmwareVersion(String mac, String productCode);

	public void registerVersionObserver(IObserver observer);

	public void unRegisterVersionObserver(IObserver observer);
}
