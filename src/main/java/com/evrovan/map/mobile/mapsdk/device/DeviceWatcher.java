/*
 * Queries for network, Wi-Fi and external storage availability.
 */
package com.evrovan.map.mobile.mapsdk.device;

public interface DeviceWatcher {
	public boolean isNetConnected();

	public boolean isWifiConnected();

	public boolean isSDcardAvailable();
}
