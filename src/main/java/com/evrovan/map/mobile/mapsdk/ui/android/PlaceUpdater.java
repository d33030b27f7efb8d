/*
 * A background loop that looks up the place for the map's current bound and passes it to the map
 * view. Callers run it on a thread, call wakeUp when the map moves, and call stop to end it. A
 * wake-up fetches only if more than refreshIntervalMs have passed since the map's last action;
 * otherwise it sleeps for the rest of that time plus 50 ms, for example 500 - 300 + 50 = 250 ms.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.util.Log;

import com.evrovan.map.mobile.mapsdk.domain.Country;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.query.Query;
import com.evrovan.map.mobile.mapsdk.util.BeanFactory;

import org.apache.http.HttpException;
import org.json.JSONException;

//城市查询线程
class PlaceUpdater implements Runnable {
	
	private MapView mapView;
	private Query query;	
	
	private boolean running = false;
	private volatile boolean stopped = false;
	private boolean pending = false;
	private long refreshIntervalMs = 500;

	public PlaceUpdater(MapView view) {
		this.query = BeanFactory.getBean(Query.class);
		this.mapView = view;
	} 

	@Override
	public void run() {
		long timeout = Long.MAX_VALUE;
		running = true;
		while (running && !stopped) {
			try {
				synchronized(this) {
					try {
						if (!pending && !stopped) {
							wait(timeout);
						}
					} catch(InterruptedException e) {
					}
					// Cleared under the lock, so a wakeUp that arrives during a fetch sets it
					// again and causes another pass.
					pending = false;
				}
				if (running && !stopped) {
					timeout = fetchPlace();
				} 
			} catch(Throwable t) {
				t.printStackTrace();
				timeout = Long.MAX_VALUE;
			}
		}
	}
	
	public synchronized void wakeUp() {
		pending = true;
		notify();
	}
	
	private long fetchPlace() {
		long timeout;
		long elapsed = System.currentTimeMillis() - mapView.lastActionTime;
		if (elapsed > refreshIntervalMs) {
			Place p = null;
			try {
				 Log.d("place", "access Net"); 
				 p = this.query.getPlace( this.mapView.getBound());
				if (p != null) {
					mapView.updatePlace(p);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			} catch(HttpException e) {
				e.printStackTrace();
			} finally {
				if (p == null) {
					// A failed or empty lookup falls back to a default country place.
					mapView.updatePlace(Country.china);
				}
			}
			timeout = Long.MAX_VALUE;
		} else {
			timeout = refreshIntervalMs - elapsed + 50;
		}
		return timeout;
	}

	public void stop() {
		running = false;
		synchronized(this) {
			stopped = true;
			notify();
		}
	}
}
