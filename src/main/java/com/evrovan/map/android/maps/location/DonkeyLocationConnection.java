/*
 * Implements ServiceConnection so an instance can be handed to a service bind call, keeping the
 * DonkeyLocation given at construction in a final field.
 */
package com.evrovan.map.android.maps.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DonkeyLocationConnection implements ServiceConnection {
	final DonkeyLocation donkeyLocation;

	DonkeyLocationConnection(final DonkeyLocation donkeyLocation) {
		this.donkeyLocation = donkeyLocation;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
