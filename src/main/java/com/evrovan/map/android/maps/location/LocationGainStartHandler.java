/*
 * Handler that, on any message, calls onGainLocationStart on every non-null listener of the
 * LocationGain, but only while its gainTimer is set.
 */
package com.evrovan.map.android.maps.location;

import android.os.Handler;
import android.os.Message;

/**
 * 发送开始定位的通知
 */
class LocationGainStartHandler extends Handler {
	final LocationGain gain;

	LocationGainStartHandler(final LocationGain gain) {
		this.gain = gain;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (gain.gainTimer != null) {
			for (LocationListener listener : gain.listeners) {
				if (listener != null) {
					listener.onGainLocationStart();
				}
			}
		}
	}
}
