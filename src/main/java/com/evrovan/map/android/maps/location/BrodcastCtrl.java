/*
 * Relays the system screen-on and screen-off broadcasts to one optional listener. The constructor
 * registers a single receiver for both actions. getInstance keeps one shared instance, and
 * clearInstance unregisters that receiver and drops the instance, so a later getInstance registers
 * a fresh one.
 */
package com.evrovan.map.android.maps.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BrodcastCtrl {

    private static BrodcastCtrl instance = null;
    private BrodcastListener listener = null;
    private BroadcastReceiver screenReceiver = null;
    private Context context;

    public BrodcastCtrl(Context context) {
        this.context = context;
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The receiver reads listener when each broadcast arrives, so setListener may be
            // called after construction; while listener is null, events are dropped.
            screenReceiver = new BroadcastReceiver(){
                public void onReceive(Context context, Intent intent)
                {
                    if (listener != null) {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                        {
                            listener.onScreenOff();
                        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                            listener.onScreenOn();
                        }
                    }
                }
            };
            context.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Once an instance exists, the context passed on later calls is ignored and the first caller's
     * context stays in use.
     */
    public static synchronized BrodcastCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new BrodcastCtrl(context);
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    /**
     * screenReceiver is nulled only after a successful unregister, so repeated calls do nothing;
     * an exception is swallowed and leaves the field set.
     */
    public void unregister() {
        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    public void setListener(BrodcastListener listener) {
        this.listener = listener;
    }


    //Notification Listener
    public interface BrodcastListener {
        public void onScreenOn();
        public void onScreenOff();
    }
}
