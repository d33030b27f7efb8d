/*
 * Each run requests a wifi scan, then either processes and sends GSM and wifi locations when a
 * listener is registered, or fetches pending data and sends it when the server check allows.
 */
package pep.com.location;

import java.util.TimerTask;

final class LocationTimerTask extends TimerTask{
	private LbsManager service;

	LocationTimerTask(LbsManager service){
		this.service = service;
	}

	public final void run(){
		// state is read before the increment, so with state 2 this is 60 and state becomes 3.
		int iterations = service.state*30;
		service.state++;
		
		LbsManager.lastUpdateTime = System.currentTimeMillis();
		LbsManager.wifiScanner.scan();
		
		if (LbsManager.listener!=null){
			service.processAndSendGsmLocation();
			service.processAndSendWifiLocation(iterations);
		}else{
			service.fetchPendingLocationData(false);
			if (service.checkEnableServer()) service.checkPendingDataAndSend();
		}
	}
}
