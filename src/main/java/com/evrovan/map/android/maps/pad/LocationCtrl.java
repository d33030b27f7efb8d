/*
 * Connects the map's GPS button and position marker to a shared location source, switching between
 * a browse mode that only draws the position and a navigation mode that also recenters the map and
 * acquires the wake control. A button click logs an event, shows the cached fix, may offer the GPS
 * settings screen, then enters navigation and asks for a fresh fix. The listener registered on the
 * location source moves the button through its normal, loading and navi looks as fixes start,
 * return, change or fail. Panning or long-pressing the map drops navigation back to browse. The
 * gainStarted flag keeps this class from adding its listener twice without removing it in between.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrovan.map.android.maps.location.BrodcastCtrl;
import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.LocationListener;
import com.evrovan.map.android.maps.location.WakeCtrl;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.SimpleMapListener;

import java.util.HashMap;

public class LocationCtrl {

	/**
	 * Show modes for showLocation: DOZOOM zooms to fit the fix's accuracy, DOMOVE only pans,
	 * NOCHANGE leaves the viewport and just updates the marker.
	 */
	public static final int LOCATION_SHOW_DOZOOM = 0;
	public static final int LOCATION_SHOW_DOMOVE = 1;
	public static final int LOCATION_SHOW_NOCHANGE = 2;
	/**
	 * Browse updates only move the marker; navi updates also pan the map, and startNavi and
	 * stopNavi pair this state with the wake control.
	 */
	public static final int LOCATION_STATE_BROWSE = 0;
	public static final int LOCATION_STATE_NAVI = 1;
	public int locationState = LOCATION_STATE_BROWSE;
	private Toast locationToast;
	/**
	 * Each button state matches the background drawable set next to it, and LOADING plays an
	 * animation.
	 */
	public static final int LOCATION_BUTTON_STATE_NORMAL = 0;
	public static final int LOCATION_BUTTON_STATE_LOADING = 1;
	public static final int LOCATION_BUTTON_STATE_NAVI = 2;
	private int locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
	private LocationGain locationGain = null;
	/**
	 * True while locationListener is registered with locationGain.
	 */
	private boolean gainStarted = false;
	private LocationListener locationListener = null;
	public Activity activity = null;
	public MapView mapView = null;
	private Button gpsButton = null;
	private Dialog gpsSetDialog = null;
	/**
	 * Set by the listener's background callbacks; it suppresses the loading toast and affects
	 * which error toast appears.
	 */
	private boolean inBackGround = false;
	/**
	 * Request code passed with the location settings intent, so the activity's result callback
	 * receives this value.
	 */
	public static final int CODE_REQUEST_SET_GPS = 999;
	private WakeCtrl wakeCtrl;
	private BrodcastCtrl brodcastCtrl;
	/**
	 * Once the GPS dialog has been shown, this instance never shows it again.
	 */
	private boolean noGpsTiped = false;

	public LocationCtrl(Activity activity, MapView mapView, Button gpsButton) {
		this.mapView = mapView;
		this.gpsButton = gpsButton;
		this.activity = activity;

		// The marker starts with the gps_animation resource as its image.
		mapView.getGpsView().gpsPoint.setImageResource(R.anim.gps_animation);
		
		mapView.addMapListener(new SimpleMapListener() {

			@Override
			public void onMapMove(float legacyX, float legacyY) {
				// A manual pan ends navigation, so later fixes use NOCHANGE and stop pulling the
				// map back to the position.
				if (locationButtonState == LOCATION_BUTTON_STATE_NAVI) {
					stopNavi();
					locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
					gpsButton
							.setBackgroundResource(R.drawable.gps_button_normal_background);
				}
			}

			@Override
			public void onLongPress(Coordinate mxy) {
				if (locationButtonState == LOCATION_BUTTON_STATE_NAVI) {
					stopNavi();
					locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
					gpsButton
							.setBackgroundResource(R.drawable.gps_button_normal_background);
				}
			}
		});

		gpsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> logMap = new HashMap<String, String>();
				logMap.put("event", "clickZoomToGps");
				BeanStore.sendLog(logMap);
				gainClicked();

			}
		});

		locationGain = LocationGain.getInstance(activity
				.getApplicationContext());
		locationListener = new LocationListener() {

			@Override
			public void onGainLocationStart() {
				Log.i("debug", "onGainLocationStart");
				locationButtonState = LOCATION_BUTTON_STATE_LOADING;
				gpsButton.setBackgroundResource(R.anim.gps_loading);
				// The cast assumes gps_loading is an animation drawable; any other drawable type
				// would throw here.
				AnimationDrawable loadingAnimation = (AnimationDrawable) gpsButton
						.getBackground();
				loadingAnimation.start();
				if (!inBackGround) {
					locationToast = Toast.makeText(
							LocationCtrl.this.activity
									.getApplicationContext(),
							R.string.location_loading, Toast.LENGTH_LONG);
					locationToast.show();
				}
			}

			@Override
			public void onGainLocationReturn(LocationInfo mLastLocation) {
				Log.i("debug", "onGainLocationReturn:"
						+ (mLastLocation == null ? "null" : mLastLocation
								.toString()) + " locationState:"
						+ locationState);
				// A result of any kind ends the wait, so the loading toast is cancelled first.
				if (locationToast != null) {
					locationToast.cancel();
				}
				if (mLastLocation != null) {
					// Navi zooms to the accuracy box around the new fix; browse only updates the
					// marker and keeps the viewport.
					if (locationState == LOCATION_STATE_BROWSE) {
						gpsButton
								.setBackgroundResource(R.drawable.gps_button_normal_background);
						locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
						showLocation(mLastLocation, LOCATION_SHOW_NOCHANGE);
					} else if (locationState == LOCATION_STATE_NAVI) {
						gpsButton
								.setBackgroundResource(R.drawable.gps_button_navi_background);
						locationButtonState = LOCATION_BUTTON_STATE_NAVI;
						showLocation(mLastLocation, LOCATION_SHOW_DOZOOM);
					}
				} else {
					// A null fix counts as a failure: error toast, marker cleared, navigation
					// ended.
					getLocationError();
					stopNavi();
					locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
					gpsButton
							.setBackgroundResource(R.drawable.gps_button_normal_background);
				}
			}

			@Override
			public void onLocationChanged(LocationInfo mLastLocation) {
				Log.i("debug", "onLocationChanged:"
						+ (mLastLocation == null ? "null" : mLastLocation
								.toString()));
				// Browse only redraws the marker; navi also pans so the position stays centred.
				// Any other state does nothing.
				if (locationState == LOCATION_STATE_BROWSE)
					showLocation(mLastLocation, LOCATION_SHOW_NOCHANGE);
				else if (locationState == LOCATION_STATE_NAVI)
					showLocation(mLastLocation, LOCATION_SHOW_DOMOVE);
			}

			@Override
			public void onLocationInvalid() {
				Log.i("debug", "onLocationInvalid");
				getLocationError();
				stopNavi();
				locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
				gpsButton
						.setBackgroundResource(R.drawable.gps_button_normal_background);
			}

			@Override
			public void onSenserRotationChanged(float rotation) {
				// Rotation-sensor readings turn the marker directly, independent of the fix's
				// bearing.
				LocationCtrl.this.mapView.setGpsDirection(rotation);
			}

			@Override
			public void onMoveToBackground() {
				inBackGround = true;
			}

			@Override
			public void onMoveToForeground() {
				inBackGround = false;
			}

		};
		wakeCtrl = WakeCtrl.getInstance(activity);
		brodcastCtrl = BrodcastCtrl.getInstance(activity);
		brodcastCtrl.setListener(new BrodcastCtrl.BrodcastListener() {
			
			@Override
			public void onScreenOn() {
				locationGain.sreenOn();
			}
			
			@Override
			public void onScreenOff() {
				// The marker is cleared on screen off, so a stale position is not shown when the
				// screen returns.
				mapView.clearGPSLocation();
				locationGain.sreenOff();
				
			}

		});
	}

	/**
	 * Acts only if location is allowed and the listener isn't registered yet. The cached fix is
	 * drawn at once, zoomed when isNaviInit. isNaviInit sets navi state, but the wake control is
	 * acquired only through gainLocation when relocation is true.
	 */
	public void startGain(boolean isNaviInit, boolean relocation) {
		if ( Settings.getInstance().allowGetLocation()
				&& gainStarted == false) {
			gainStarted = true;
			locationGain.addLocationListener(locationListener);
			LocationInfo mLastLocation = locationGain.getLastLocation();
			if (isNaviInit) {
				locationState = LOCATION_STATE_NAVI;
				if (mLastLocation != null)
					showLocation(mLastLocation, LOCATION_SHOW_DOZOOM);
			} else {
				locationState = LOCATION_STATE_BROWSE;
				if (mLastLocation != null)
					showLocation(mLastLocation, LOCATION_SHOW_NOCHANGE);
			}

			if (relocation) {
				gainLocation(isNaviInit);
			}
		}
	}

	/**
	 * Only unregisters the listener; locationState, the wake control and the marker stay as they
	 * are.
	 */
	public void stopGain() {
		if (gainStarted) {
			locationGain.removeLocationListener(locationListener);
			gainStarted = false;
		}
	}

	/**
	 * With location disallowed, only a tip toast appears. Otherwise the cached fix is zoomed to
	 * first, so the map reacts before the fresh fix arrives in navi mode.
	 */
	private void gainClicked() {
		if (!Settings.getInstance()
				.allowGetLocation()) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources()
							.getString(R.string.location_open_set_tip),
					Toast.LENGTH_LONG).show();
		} else {
			LocationInfo mLastLocation = locationGain
					.getLastLocation();
			if (mLastLocation != null) {
				showLocation(mLastLocation, LOCATION_SHOW_DOZOOM);
			}
			checkGpsOpen();
			gainLocation(true);
		}
	}

	/**
	 * Registers the listener if needed before requesting a fix, so the start and return callbacks
	 * reach this class.
	 */
	public void gainLocation(boolean doNavi) {
		if (doNavi) {
			startNavi();
		}
		if (!gainStarted) {
			gainStarted = true;
			locationGain.addLocationListener(locationListener);
		}
		locationGain.gainLocation();
	}

	/**
	 * The dialog is built once and reused. noGpsTiped is set on the first show, so later clicks
	 * skip the prompt even if GPS stays off.
	 */
	private void checkGpsOpen() {
		if (!locationGain.isGpsEnabled()
				&& !noGpsTiped
				&& Settings.getInstance()
						.isGpsNotificationEnable()) {
			if (gpsSetDialog == null) {
				gpsSetDialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.dialog_gps_title)
						.setMessage(R.string.dialog_gps_set_tip)
						.setPositiveButton(R.string.dialog_set,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										forwardToGpsSetting();
										HashMap<String, String> logMap = new HashMap<String, String>();
										logMap.put("event", "forwardToLocationSourceSetting");
										BeanStore.sendLog(logMap);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										HashMap<String, String> logMap = new HashMap<String, String>();
										logMap.put("event", "cancelForwardToLocationSourceSetting");
										BeanStore.sendLog(logMap);
									}
								}).create();
			}
			noGpsTiped = true;
			gpsSetDialog.show();
		}
	}

	public void forwardToGpsSetting() {
		activity.startActivityForResult(new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
				CODE_REQUEST_SET_GPS);
	}

	/**
	 * Used for the cached fix, returned fixes and live updates; the marker, accuracy and bearing
	 * are refreshed in every mode.
	 */
	public void showLocation(LocationInfo info, int showMode) {
		Point mpt = info.getLocation();
		if (showMode == LOCATION_SHOW_DOZOOM) {
			Bound b = new Bound();
			b.setMinX(mpt.getX() - info.getAccuracy());
			b.setMinY(mpt.getY() - info.getAccuracy());
			b.setMaxX(mpt.getX() + info.getAccuracy());
			b.setMaxY(mpt.getY() + info.getAccuracy());

			// The box is a square of side twice the accuracy around the fix. Example: at current
			// level 10, a fitted level of 16 becomes 14. At level 15, a fitted 17 becomes 15,
			// while a fitted 12 stays 12 and zooms out.
			int gpslfv = mapView.getLevelByBound(b);
			int l = mapView.getLevel();
			// Within levels 0..13 cap the zoom at 14; otherwise never zoom in past the current level
			if (l >= 0
					&& l <= 13) {
				if (gpslfv > 13) {
					gpslfv = 14;
				}
			} else if (gpslfv > l) {
				gpslfv = l;
			}
			// Coordinates are truncated to int and the level narrowed to byte for the map call.
			mapView.zoomTo((int) mpt.getX(), (int) mpt.getY(), (byte) gpslfv);
		} else if (showMode == LOCATION_SHOW_DOMOVE) {
			mapView.moveTo((int) mpt.getX(), (int) mpt.getY());
		}
		// The marker width comes from the gps_arrow1 drawable and is set before the location.
		Drawable d = activity.getResources().getDrawable(R.drawable.gps_arrow1);
		mapView.setGpsViewWidth(d.getIntrinsicWidth());

		mapView.setGPSLocation(mpt);
		mapView.setGPSAccuracy(info.getAccuracy());

		// Without a valid bearing no direction call is made here.
		if (info.validBearing())
			mapView.setGpsDirection(info.getBearing());
	}

	/**
	 * The no-network message appears only in the foreground when neither network nor GPS is
	 * available; every other case gets the "trying" message.
	 */
	private void getLocationError() {
		if (locationToast != null) {
			locationToast.cancel();
		}
		mapView.clearGPSLocation();
		if (inBackGround == false
				&& !locationGain.isNetworkConnected()
				&& locationGain.isGpsEnabled() == false) {
			Toast.makeText(activity.getApplicationContext(),
					R.string.error_no_location_net, Toast.LENGTH_LONG).show();
		} else {

			Toast.makeText(activity.getApplicationContext(),
					R.string.location_trying, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Navigation state and the wake control change together; stopNavi reverses both.
	 */
	private void startNavi() {
		locationState = LOCATION_STATE_NAVI;
		wakeCtrl.acquire();
	}

	private void stopNavi() {
		locationState = LOCATION_STATE_BROWSE;
		wakeCtrl.release();
	}

	/**
	 * Full reset to browse: wake control released, marker cleared, button normal.
	 */
	public void quitNavi() {
		stopNavi();
		mapView.clearGPSLocation();
		locationButtonState = LOCATION_BUTTON_STATE_NORMAL;
		gpsButton.setBackgroundResource(R.drawable.gps_button_normal_background);
	}

	public LocationInfo getLastLocation() {
		return locationGain.getLastLocation();
	}

	/**
	 * Starts or stops the shared location source; disallowing also leaves navigation, but the
	 * listener stays registered.
	 */
	public void allowLocation(boolean allow) {
		if (allow) {
			LocationGain.getInstance(activity.getApplicationContext())
					.start();
		} else {
			LocationGain.getInstance(activity.getApplicationContext())
					.stop();
			quitNavi();
		}
	}

}
