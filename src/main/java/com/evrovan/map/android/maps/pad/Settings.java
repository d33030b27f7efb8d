/*
 * Holds the user's toggle and update interval preferences in one lazily created, process-wide
 * instance. The constructor reads all five values from BeanStore.storeService once and falls back
 * to defaults when a key is absent. After that, each getter returns the cached field. Each setter
 * updates the field, writes the value to the store as a string, and sends a log event that names
 * the change. BeanStore.storeService must be ready before the first getInstance call.
 */
package com.evrovan.map.android.maps.pad;

import com.evrovan.map.android.maps.pad.conf.BeanStore;

import java.util.HashMap;

public class Settings
{
	private static Settings instance = null;

	/**
	 * This method is synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static Settings getInstance()
	{
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	private boolean wifiRemind, allowLocation, gpsRemind;
	private long apkUpdateInterval, dataUpdateInterval;

	/**
	 * TIME_NEVER is -1, outside the range of real intervals. The other two constants are in
	 * milliseconds. The multiplication runs left to right, so 30*24*3600 = 2,592,000 is still an
	 * int, and only multiplying by 1000l widens the result to the long 2,592,000,000, which an int
	 * could not hold.
	 */
	public static final long TIME_NEVER = -1;
	public static final long TIME_TWO_WEEK = 14 * 24 * 3600 * 1000l;
	public static final long TIME_ONE_MONTH = 30 * 24 * 3600 * 1000l;

	private Settings()
	{
		String wifiRemindStr = BeanStore.storeService
				.getFirst(StoreKeys.SETTING_WIFI_REMIND);
		String allowLocationStr = BeanStore.storeService
				.getFirst(StoreKeys.SETTING_ALLOW_LOCATION);
		String gpsRemindStr = BeanStore.storeService
				.getFirst(StoreKeys.SETTING_GPS_REMIND);
		String apkUpdateIntervalStr = BeanStore.storeService
				.getFirst(StoreKeys.SETTING_APK_UPDATE_INTERVAL);
		String dataUpdateIntervalStr = BeanStore.storeService
				.getFirst(StoreKeys.SETTING_DATA_UPDATE_INTERVAL);
		// A missing key defaults to true. A stored string becomes true only when it reads "true"
		// in any letter case, and any other text gives false.
		wifiRemind = wifiRemindStr == null?true:new Boolean(wifiRemindStr);
		allowLocation = allowLocationStr == null?true:new Boolean(allowLocationStr);
		gpsRemind = gpsRemindStr == null?true:new Boolean(gpsRemindStr);
		// Missing intervals default to two weeks for the app and one month for map data. A stored
		// value that is not a number makes Long.parseLong throw a NumberFormatException, which
		// stops construction.
		apkUpdateInterval = apkUpdateIntervalStr == null?
				TIME_TWO_WEEK:Long.parseLong(apkUpdateIntervalStr);
		dataUpdateInterval = dataUpdateIntervalStr == null?
				TIME_ONE_MONTH:Long.parseLong(dataUpdateIntervalStr);
	}

	public boolean isWifiNotificationEnable()
	{
		return wifiRemind;
	}

	public void setWifiNotificationEnable(boolean enable)
	{
		wifiRemind = enable;
		// Values are stored as text, the same form the constructor parses back.
		BeanStore.storeService
				.put(StoreKeys.SETTING_WIFI_REMIND, ""+enable);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "setRemindWifi");
		map.put("remind", enable + "");
		BeanStore.sendLog(map);
	}

	public boolean allowGetLocation()
	{
		return allowLocation;
	}

	public void setAllowGetLocation(boolean allow)
	{
		allowLocation = allow;
		BeanStore.storeService
				.put(StoreKeys.SETTING_ALLOW_LOCATION, ""+allow);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "setAllowLocation");
		map.put("allow", allow + "");
		BeanStore.sendLog(map);
	}

	public boolean isGpsNotificationEnable()
	{
		return gpsRemind;
	}

	public void setGpsNotificationEnable(boolean enable)
	{
		gpsRemind = enable;
		BeanStore.storeService
				.put(StoreKeys.SETTING_GPS_REMIND, ""+enable);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "setRemindGps");
		map.put("remind", enable + "");
		BeanStore.sendLog(map);
	}

	public long getUpgradeInterval()
	{
		return apkUpdateInterval;
	}

	public void setUpgradeInterval(long interval)
	{
		apkUpdateInterval = interval;
		BeanStore.storeService
				.put(StoreKeys.SETTING_APK_UPDATE_INTERVAL, ""+interval);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "setApkUpdate");
		map.put("interval", interval + "");
		BeanStore.sendLog(map);
	}

	public long getMapDateUpdateInterval()
	{
		return dataUpdateInterval;
	}

	public void setMapDateUpdateInterval(long interval)
	{
		dataUpdateInterval = interval;
		BeanStore.storeService
				.put(StoreKeys.SETTING_DATA_UPDATE_INTERVAL, ""+interval);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "setDataUpdate");
		map.put("interval", interval + "");
		BeanStore.sendLog(map);
	}
}
