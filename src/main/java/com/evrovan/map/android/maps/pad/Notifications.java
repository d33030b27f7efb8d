/*
 * Holds the notification flag sets and ID constants, and builds notifications that play the
 * default sound.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Notification;

/** 
 * Provides the notifications used by the application.
 */
public class Notifications {
	/**
	 * Ongoing plus no-clear keeps the notification in place until the app removes it.
	 */
	public static final int TYPE_ONGOING = Notification.FLAG_ONGOING_EVENT
			| Notification.FLAG_NO_CLEAR;

	public static final int TYPE_AUTO_CANCEL = Notification.FLAG_AUTO_CANCEL;

	/** 升级离线包 */
	public static final int UPGRADE_CITYPACK = 101;

	/** 正在下载APK */
	public static final int DOWNLOADING_APK = 201;
	/** 下载完成 */
	public static final int DOWNLOAD_COMPLETE = 202;

	public static final int DOWNLOAD_FAILED = 203;
	
	public static final int DOWNLOADING_CITYPACK = 301;

	private Notifications() {
		// disable
	}

	/**
	 * The flaggen value replaces all flags. Defaults is set only to sound, and the timestamp is
	 * taken at creation.
	 */
	public static Notification create(int icon, String tickerText, int flaggen) {
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		notification.flags = flaggen;
		notification.defaults = Notification.DEFAULT_SOUND;
		return notification;
	}

}
