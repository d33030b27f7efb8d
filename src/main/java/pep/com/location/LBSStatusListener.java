/*
 * Callback for service availability; LBS_STATUS_KEY names the intent extra that carries it to
 * onBind.
 */
package pep.com.location;

public abstract interface LBSStatusListener{
	public static final String LBS_STATUS_KEY = "LBS_STATUS_KEY";
	public static final int SERVICE_UNAVAILABLE = -1;
	public static final int SERVICE_AVAILABLE = 0;
	
	public abstract void onLBSServiceStatusChange(int status);
}
