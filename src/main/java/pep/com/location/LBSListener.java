/*
 * Callback receiving each location update as a string.
 */
package pep.com.location;

public abstract interface LBSListener{
	public abstract void onLocationChanged(String location);
}
