/*
 * Callback told whether a GPS fix is available.
 */
package pep.com.location;

public abstract interface GPSListener{
	public abstract void onGPSReady(boolean gpsFix);
}
