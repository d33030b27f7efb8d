package pep.com.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Android service whose lifecycle gates the static API. State lives in static fields that onCreate
 * sets and onDestroy clears, so calls made before onCreate see nothing.
 */
public class PepLocationManager extends Service{

	static LBSStatusListener statusListener = null;
	
	private static String lastLocationInfo = null;
	private static LbsManager gpsHelper = null;
	private static boolean running = false;
	
	/**
	 * Get last known network location string.
	 * Returns null if the service is not running.
	 */
	public static String getLastKnownLocationInfo(){
		// Checked first so nothing is reported once onDestroy has run.
		if (!running) return null;
		
		if (gpsHelper!=null) gpsHelper.reportLocationNow();
		
		return lastLocationInfo;
	}
	
	/**
	 * Returns false if the service is not running, otherwise the result of starting GPS.
	 */
	public static boolean registerGPS(){
		// gpsHelper is only set in onCreate and cleared in onDestroy, so false means the service is not running.
		if (gpsHelper==null) return false;
		else if (gpsHelper!=null) return LbsManager.startGps();
		return true;
	}
	
	/**
	 * Register listener for GPS status.
	 */
	public static void registerGPSStatusListener(GPSListener listener){
		LbsManager.setGpsListener(listener);
	}
	
	/**
	 * Remove registration.
	 */
	public static void removeRegisterGPS(){
		if (gpsHelper!=null) LbsManager.stopGps();
	}

	/**
	 * Register LBSListener here.
	 */
	public static void requestLocationUpdates(LBSCriteria lbsCriteria, LBSListener listener){
		LbsManager.setListeners(lbsCriteria, listener);
	}


	protected static void setLastLocationInfo(String info){
		PepLocationManager.lastLocationInfo = info;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent!=null){
			// The extra must implement both Serializable and LBSStatusListener, or the cast
			// throws.
			statusListener = (LBSStatusListener) intent.getSerializableExtra(LBSStatusListener.LBS_STATUS_KEY);
			if (statusListener!=null){
				// Notifies on a separate thread, so the listener callback does not run inside
				// onBind.
				ServiceStartedNotifier ssn = new ServiceStartedNotifier(this);
				ssn.start();
			}
		}
		return new Binder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		gpsHelper = LbsManager.getInstance(this);
		running = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released before running is cleared, and the listener is told last, on its
		// own thread.
		if (gpsHelper!=null) LbsManager.release();
		gpsHelper = null;
		
		running = false;
		
		if (statusListener!=null){
			ServiceStoppedNotifier ssn = new ServiceStoppedNotifier(this);
			ssn.start();
		}
	}
}
