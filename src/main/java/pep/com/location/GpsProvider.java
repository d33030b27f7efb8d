/*
 * Wraps one LocationManager and registers GPS updates through a GpsLocationListener, with zero
 * minimum time and distance so updates arrive as often as the provider reports them.
 * requestUpdates also records whether the GPS provider was enabled at that moment. stopUpdates
 * removes the listener and clears lastFix, which getLastFix returns; releaseInstance drops only
 * the instance, keeping the static LocationManager and listener.
 */
package pep.com.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

final class GpsProvider {
	private static LocationListener listener;
	private static LocationManager locationManager;
	static GpsFix lastFix;
	private boolean enabled = false;
	private static GpsProvider instance = null;

	protected static GpsProvider getInstance(Context context){
		if (instance==null){
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			instance = new GpsProvider();
		}
		return instance;
	}

	private GpsProvider(){

	}

	protected static void stopUpdates(){
		if (listener!=null) locationManager.removeUpdates(listener);
		lastFix = null;
	}

	protected static void releaseInstance(){
		instance = null;
	}

	protected static GpsFix getLastFix(){
		return lastFix;
	}

	protected final void requestUpdates(){
		listener = new GpsLocationListener(this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);		
		enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	protected final boolean isEnabled() {
		return enabled;
	}
}
