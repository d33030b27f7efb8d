/*
 * Wraps the platform GPS provider. start registers a listener with 3 s and 15 m thresholds. Each
 * fix sets hasValidFix and is converted by toLocationInfo into a LocationInfo in map coordinates,
 * then passed to the GpsListener. getLocation polls the provider's last known fix through the same
 * conversion. lastInfo and lastFixTime suppress stale repeats: a fix carrying the same time as the
 * stored one is still returned only within maxAge of when that fix was first stored.
 */
package com.evrovan.map.android.maps.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.utils.android.utils.LocationUtils;

public class GpsLocation {

	private final long maxAge = 1 * 60 * 1000;
	private final long minTime = 3000;
	private final float minDistance = 15;
	private LocationManager locationManager = null;
	private android.location.LocationListener locationListener = null;
	private boolean enabled = false;
	private boolean hasValidFix = false;
	private GpsListener gpsListener = null;
	private LocationInfo lastInfo = null;
	private long lastFixTime = 0;

	public GpsLocation(Context contex1) {
		locationManager = (LocationManager) contex1.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Removes any current registration before registering a new listener, so repeated calls never
	 * stack registrations.
	 */
	public void start() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (locationListener == null) {
			locationListener = new GpsLocationListener();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
		}
		enabled = true;
	}

	/**
	 * Clears the stored fix and the validity flag, so the next start begins without history.
	 */
	public void stop() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			lastInfo = null;
			lastFixTime = 0;
			enabled = false;
			hasValidFix = false;

		}
	}

	private LocationInfo getLastKnown(String provider) {
		Location lastKnown = locationManager.getLastKnownLocation(provider);
		return lastKnown == null ? null : toLocationInfo(lastKnown);
	}

	/**
	 * Returns null unless hasValidFix is set. Example: a fix with time T is first stored at now=N.
	 * The same T at N+30000 is still returned, because 30000 ≤ 60000, and lastInfo is left
	 * unchanged. The same T at N+70000 gives null.
	 */
	private LocationInfo toLocationInfo(Location location) {
		LocationInfo info = null;
		if (hasValidFix) {
			long now = System.currentTimeMillis();
			if (lastInfo == null || (lastInfo != null) && (location.getTime() != lastInfo.getTime() || now - lastFixTime <= maxAge)) {
				Point currentPoint = LocationUtils.convertLocationToCoor(location.getLongitude(), location.getLatitude());
				info = new LocationInfo(currentPoint, location.getAccuracy(), location.getTime(), location.getSpeed(),
						location.getBearing());
				if (lastInfo == null || (lastInfo != null) && (location.getTime() != lastInfo.getTime())) {
					lastInfo = info;
					lastFixTime = now;
				}
			}
		}
		return info;
	}

	/**
	 * Null while stopped or without a valid fix, and also when toLocationInfo filters out a stale
	 * repeat.
	 */
	public LocationInfo getLocation() {
		LocationInfo result = null;
		if (enabled && hasValidFix) {
			result = getLastKnown(LocationManager.GPS_PROVIDER);
		}
		return result;
	}

	private class GpsLocationListener implements android.location.LocationListener {

		@Override
		public void onLocationChanged(Location arg0) {
			// Android no longer calls onStatusChanged (API 29+): a delivered fix is a valid one.
			hasValidFix = true;
			// info is null for a repeated fix older than maxAge; the listener still receives that
			// null.
			LocationInfo info = toLocationInfo(arg0);
			if (gpsListener != null) {
				gpsListener.gpsLocationChanged(info);
			}
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		/**
		 * Any status other than the two unavailable ones counts as a valid fix.
		 */
		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			if (arg1 == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				hasValidFix = false;
			} else if (arg1 == LocationProvider.OUT_OF_SERVICE) {
				hasValidFix = false;
			} else {
				hasValidFix = true;
			}
		}

	}

	public boolean isGpsEnabled() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	public void setGpsListener(GpsListener listener) {
		gpsListener = listener;
	}

	public interface GpsListener {
		public void gpsLocationChanged(LocationInfo info);
	}

}
