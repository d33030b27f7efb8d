/*
 * Thread that tells LbsManager.gpsListener whether it was given a fix.
 */
package pep.com.location;

final class GpsReadyNotifier extends Thread{
	private final GpsFix fix;

	GpsReadyNotifier(LbsManager service, GpsFix fix){
		this.fix = fix;
	}
	
	public final void run(){
		if (fix!=null){
			LbsManager.gpsListener.onGPSReady(true);
		}else{
			LbsManager.gpsListener.onGPSReady(false);
		}
	}
}
