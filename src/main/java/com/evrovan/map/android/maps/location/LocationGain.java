/*
 * Singleton that merges GPS, DonkeyLocation network positions and sensor bearing into one stream
 * for registered LocationListeners. Continuous GPS and network updates reach listeners through
 * notifyLocationChanged. gainLocation is a one-shot request: it sets isGaining to mute those
 * updates, tries GPS, then the network lookup with timed retries, and always ends in
 * notifyGainReturn. Activity and screen calls start and stop all three sources. checkTimeout
 * reports a lost fix once gainTimeout has passed since the last fix; lastFixTime of -1 means
 * nothing is pending.
 */
package com.evrovan.map.android.maps.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.evrovan.map.android.maps.location.DonkeyLocation.DonkeyListener;
import com.evrovan.map.android.maps.location.GpsLocation.GpsListener;
import com.evrovan.map.android.maps.location.SensorCtrl.SensorListener;
import com.evrovan.map.android.maps.location.domain.LocationInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationGain {

	private static LocationGain instance = null;

	public LocationInfo lastLocation = null;
	private long lastFixTime = -1;
	private long gainTimeout = 90000;

	private int retryCount = 0;
	private int maxRetries = 12;
	private int retryDelay = 5000;

	private int gainDelay = 500;

	private long staleInterval = 10000;
	private long lastGpsTime = 0;

	public boolean isRunning = false;
	public boolean isGaining = false;

	private int activityCount = 0;// 当前地图显示的activity个数
	private Timer stopTimer = null;// 关闭位置服务延迟Timer，启动离开地图显示Timer
	private int stopDelay = 5000;// 当前可见Activity个数为0时，stopDelay毫秒后关闭位置服务
	private boolean inBackground = false;// 离开地图显示标志，用于检查是应关闭位置服务

	Timer locationTimer = null;
	Timer gainTimer = null;
	/**
	 * Copy-on-write lets listeners be added or removed from any thread, even while a notify loop
	 * is iterating.
	 */
	List<LocationListener> listeners = new CopyOnWriteArrayList();
	private GpsLocation gpsLocation;
	private DonkeyLocation donkeyLocation;
	private SensorCtrl sensorCtrl;
	public Context context;

	private LocationGain(Context context1) {
		context = context1;

		gpsLocation = new GpsLocation(context);
		gpsLocation.setGpsListener(new GpsListener() {

			@Override
			public void gpsLocationChanged(LocationInfo info) {
				// While a gain is pending, streamed results are dropped, so the gain's reply is
				// the next position listeners see.
				if (isGaining) {
					return;
				}
				if (info == null) {
					// GPS没有获取位置，超时，发无效位置回调
					checkTimeout();

				} else {

					lastFixTime = System.currentTimeMillis();
					// 更新lastGpsTime
					if (info.validBearing()) {
						lastGpsTime = System.currentTimeMillis();
					}
					// 通知监听器位置改变
					notifyLocationChanged(info);
				}
			}
		});

		donkeyLocation = new DonkeyLocation(LocationGain.this);
		donkeyLocation.setDonkeyListener(new DonkeyListener() {

			@Override
			public void getDonkeyLocationReturn(LocationInfo info) {
				// With maxRetries 12, the failures counted 1 to 11 each schedule a retry after 5
				// s, and the twelfth ends the gain with null. Without GPS or network the gain ends
				// with null at once. Each ending resets retryCount.
				if (info == null) {
					if (isGpsEnabled() || isNetworkConnected()) {
						retryCount++;
						if (retryCount < maxRetries) {
							if (locationTimer != null) {
								locationTimer.cancel();
							}
							locationTimer = new Timer();
							locationTimer.schedule(new TimerTask() {
								public void run() {
									retryHandler.sendEmptyMessage(0);
								}
							}, retryDelay);
						} else {
							retryCount = 0;
							checkTimeout();
							notifyGainReturn(null);
						}
					} else {
						retryCount = 0;
						checkTimeout();
						notifyGainReturn(null);
					}
				} else {
					lastFixTime = System.currentTimeMillis();
					notifyGainReturn(info);
				}
			}

			@Override
			public void donkeyLocationChanged(LocationInfo info) {
				if (isGaining) {
					return;
				}
				// A GPS fix, when present, is preferred over the network position.
				LocationInfo info1 = gpsLocation.getLocation();
				if (info1 == null && info == null) {
					// GPS没有获取位置，获取网络位置也没有拿到，发无效位置回调
					checkTimeout();

				} else {

					lastFixTime = System.currentTimeMillis();

					// 通知监听器位置改变
					notifyLocationChanged(info1 == null ? info : info1);
				}
			}
		});

		sensorCtrl = new SensorCtrl(context);
		sensorCtrl.setSensorListener(new SensorListener() {

			@Override
			public void senserRotationChanged(float bearing) {
				if (lastLocation != null) {
					lastLocation.setSenserBearing(bearing);
				}
				if (System.currentTimeMillis() - lastGpsTime > staleInterval) {
					for (LocationListener listener : listeners) {
						// 通知监听器Senser方向变化
						listener.onSenserRotationChanged(bearing);
					}
				}
			}
		});
	}

	public static synchronized LocationGain getInstance(Context context) {
		if (instance == null) {
			instance = new LocationGain(context);
		}
		return instance;
	}

	public static void clearInstance() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}

	/**
	 * Fires at most once per gap between fixes, because it resets lastFixTime to -1. Example: last
	 * fix at t, a check at t+91000 notifies invalid, and a check at t+100000 does nothing until a
	 * new fix arrives.
	 */
	private void checkTimeout() {
		if (System.currentTimeMillis() - lastFixTime > gainTimeout && lastFixTime != -1) {
			notifyLocationInvalid();
			lastFixTime = -1;
		}
	}

	public void activityStart() {
		start();// 启动位置服务

		notifyMoveToForeground();
		// 设置离开地图显示标志
		inBackground = false;
		// 地图显示的activity个数加1
		activityCount += 1;
	}

	/**
	 * When the count drops to 0 while running, a Timer posts to stopHandler after stopDelay,
	 * unless an activityStart in the meantime has cleared inBackground.
	 */
	public void activityStop() {
		activityCount -= 1;
		if (isRunning) {
			if (activityCount == 0) {
				// Activity个数为0，设置离开地图显示标志，启动stopTimer
				inBackground = true;
				if (stopTimer != null) {
					stopTimer.cancel();
				}
				stopTimer = new Timer();
				stopTimer.schedule(new TimerTask() {
					public void run() {
						// 如果在一段时间后inBackground仍为true，通过stopHandler关闭位置服务
						// 否则相当于没有关闭服务
						if (inBackground) {
							stopHandler.sendEmptyMessage(0);
						}
					}
				}, stopDelay);
			}
		}
	}

	public void sreenOn() {
		notifyMoveToForeground();
		start();
	}

	public void sreenOff() {
		stop();
		notifyMoveToBackground();
	}

	public void start() {
		if (!isRunning) {
			donkeyLocation.startService();
			gpsLocation.start();
			sensorCtrl.start();
			isRunning = true;
		}
	}

	/**
	 * Cancels every timer and resets fix, gain and timeout state, so a later start begins clean.
	 */
	public void stop() {
		if (isRunning) {
			if (locationTimer != null) {
				locationTimer.cancel();
			}
			if (gainTimer != null) {
				gainTimer.cancel();
			}
			if (stopTimer != null) {
				stopTimer.cancel();
			}

			lastLocation = null;
			donkeyLocation.stopService();
			gpsLocation.stop();
			sensorCtrl.stop();
			isRunning = false;
			isGaining = false;
			lastFixTime = -1;
		}
	}

	/**
	 * With neither GPS nor network, listeners get null immediately. Otherwise the request starts
	 * at once, and gainHandler is posted after 500 ms unless notifyGainReturn cancels gainTimer
	 * first.
	 */
	public void gainLocation() {

		if (!(isGpsEnabled() || isNetworkConnected())) {
			checkTimeout();
			notifyGainReturn(null);
		} else {
			isGaining = true;
			if (gainTimer != null) {
				gainTimer.cancel();
			}
			gainTimer = new Timer();
			gainTimer.schedule(new TimerTask() {
				public void run() {
					gainHandler.sendEmptyMessage(0);
				}
			}, gainDelay);
			retryCount = 0;
			requestLocation();
		}
	}

	/**
	 * A GPS fix answers synchronously; otherwise the answer comes later through
	 * getDonkeyLocationReturn.
	 */
	final void requestLocation() {
		Log.i("debug", "getLocation");
		LocationInfo info = gpsLocation.getLocation();
		if (info != null) {
			notifyGainReturn(info);
		} else {
			donkeyLocation.getLocation();
		}
	}

	private void cancelTimers() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (gainTimer != null) {
			gainTimer.cancel();
			gainTimer = null;
		}
	}

	/**
	 * Stores info even when it is null, so getLastLocation reflects a failed gain.
	 */
	private void notifyGainReturn(LocationInfo info) {
		cancelTimers();
		isGaining = false;
		lastLocation = info;

		for (final LocationListener listener : listeners) {
			if (listener != null) {
				listener.onGainLocationReturn(info);
			}
		}
	}

	private void notifyLocationChanged(LocationInfo info) {
		lastLocation = info;

		for (final LocationListener listener : listeners) {
			if (listener != null) {
				listener.onLocationChanged(info);
			}
		}
	}

	private void notifyLocationInvalid() {
		for (final LocationListener listener : listeners) {
			if (listener != null) {
				listener.onLocationInvalid();
			}
		}
	}

	final void notifyMoveToBackground() {
		for (final LocationListener listener : listeners) {
			if (listener != null) {
				listener.onMoveToBackground();
			}
		}
	}

	private void notifyMoveToForeground() {
		for (final LocationListener listener : listeners) {
			if (listener != null) {
				listener.onMoveToForeground();
			}
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isGpsEnabled() {
		return gpsLocation.isGpsEnabled();
	}

	Handler stopHandler = new LocationGainStopHandler(this);
	Handler gainHandler = new LocationGainStartHandler(this);
	Handler retryHandler = new LocationGainUpdateHandler(this);

	public void addLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void removeLocationListener(LocationListener listener) {
		listeners.remove(listener);
	}

	public LocationInfo getLastLocation() {
		return lastLocation;
	}

	public void setUvid(String uvid) {
		donkeyLocation.uvId = uvid;
	}

	public void setProduct(String product) {
		donkeyLocation.product = product;
	}
}
