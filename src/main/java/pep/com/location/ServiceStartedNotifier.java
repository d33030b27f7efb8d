/*
 * Thread reporting SERVICE_AVAILABLE to PepLocationManager.statusListener; onBind starts it.
 */
package pep.com.location;

final class ServiceStartedNotifier extends Thread{
	ServiceStartedNotifier(PepLocationManager service){
	}
	
	public final void run(){
		PepLocationManager.statusListener.onLBSServiceStatusChange(LBSStatusListener.SERVICE_AVAILABLE);
	}
}
