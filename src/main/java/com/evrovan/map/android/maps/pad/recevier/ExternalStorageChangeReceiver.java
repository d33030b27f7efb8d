/*
 * Reacts to external storage being mounted or unmounted by waking the shared city-pack retry
 * thread and telling the city-pack service whether the SD card can be used; any other broadcast
 * action is ignored.
 */
package com.evrovan.map.android.maps.pad.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.map.android.maps.pad.conf.BeanStore;

public class ExternalStorageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both branches wake the retry thread the same way and differ only in the flag given to
        // notifySDCardReady, true on mount and false on unmount. The null checks let the receiver
        // run before BeanStore has set either object.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            //External SD card mounted
            if ( BeanStore.retryCityPackThread != null ) {
                BeanStore.retryCityPackThread.nofityToRetry();
            }
            if ( BeanStore.cityPackService != null) {
                BeanStore.cityPackService.notifySDCardReady(true);
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // External SD card unmounted.
            if ( BeanStore.retryCityPackThread != null ) {
                BeanStore.retryCityPackThread.nofityToRetry();
            }
            if ( BeanStore.cityPackService != null) {
                BeanStore.cityPackService.notifySDCardReady(false);
            }
        }

    }
}
