package com.evrovan.map.mobile.datamanager.inter;

/**
 * Queried for network, Wi-Fi and SD card state.
 */
public interface DeviceListener {
	/**
	 * 
	 * @return 网络是否可用
	 */
	boolean isNetAvailable();
	/**
	 * 
	 * @return wifi是否可用
	 */
	boolean isWifiAvailable();
	/**
	 * 
	 * @return sdcard是否可用
	 */
	boolean isSDCardAvailable();
}
