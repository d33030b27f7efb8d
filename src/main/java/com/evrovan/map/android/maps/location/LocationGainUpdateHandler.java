/*
 * On any message, asks the LocationGain for a fresh location, but only while its locationTimer is
 * set; otherwise the message is dropped.
 */
package com.evrovan.map.android.maps.location;

import android.os.Handler;
import android.os.Message;

class LocationGainUpdateHandler extends Handler {
	final LocationGain gain;

	LocationGainUpdateHandler(final LocationGain gain) {
		this.gain = gain;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (gain.locationTimer != null) {
			gain.requestLocation();
		}
	}
}
