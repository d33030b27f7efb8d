/*
 * On any message, stops the LocationGain and then tells it to notify that it moved to the
 * background, in that order.
 */
package com.evrovan.map.android.maps.location;

import android.os.Handler;
import android.os.Message;

class LocationGainStopHandler extends Handler {
	final LocationGain gain;

	LocationGainStopHandler(final LocationGain gain) {
		this.gain = gain;
	}

	@Override
	public void handleMessage(final Message msg) {
		gain.stop();
		gain.notifyMoveToBackground();
	}
}
