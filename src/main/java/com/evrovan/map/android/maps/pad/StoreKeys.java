/*
 * Defines the string keys used to read and write values in the store. Settings uses the five
 * setting keys both when loading and when saving.
 */
package com.evrovan.map.android.maps.pad;

/**
 * 存储的key管理
 */
public class StoreKeys
{
	public static String SETTING_WIFI_REMIND = "setting.wifi.remind";
	public static String SETTING_ALLOW_LOCATION = "setting.allow.location";
	public static String SETTING_GPS_REMIND = "setting.gps.remind";
	public static String SETTING_APK_UPDATE_INTERVAL = "setting.apk.update.interval";
	public static String SETTING_DATA_UPDATE_INTERVAL = "setting.data.update.interval";
	public static String LAST_UPGRADE_TIME_KEY = "last.upgrade.time.key";
	public static String MAP_LEAVE_STATE = "map.leave.state";
}
