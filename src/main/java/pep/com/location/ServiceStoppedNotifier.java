/*
 * Thread reporting SERVICE_UNAVAILABLE to PepLocationManager.statusListener; onDestroy starts it.
 */
package pep.com.location;

final class ServiceStoppedNotifier extends Thread{
	ServiceStoppedNotifier(PepLocationManager service){
	}
	
	public final void run(){
		PepLocationManager.statusListener.onLBSServiceStatusChange(LBSStatusListener.SERVICE_UNAVAILABLE);
	}
}
