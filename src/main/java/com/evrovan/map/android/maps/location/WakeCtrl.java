/*
 * Wraps one screen-bright wake lock that also turns the screen on when acquired, shared through a
 * lazily created instance. A held flag makes acquire and release idempotent, so a repeated acquire
 * does not stack and a release without a prior acquire does nothing.
 */
package com.evrovan.map.android.maps.location;

import android.content.Context;
import android.os.PowerManager;

public class WakeCtrl {

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private boolean held = false;

    private static WakeCtrl instance = null;

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static synchronized WakeCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new WakeCtrl(context);
        }
        return instance;
    }
    public static void clearInstance() {
        instance = null;
    }

    public WakeCtrl(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "SogouMapPowerService");
    }

    public void acquire() {
        // The flag pairs one wakeLock.acquire with one wakeLock.release, whatever the number of
        // calls.
        if (!held) {
            held = true;
            wakeLock.acquire();
        }
    }

    public void release() {
        if (held) {
            held = false;
            wakeLock.release();
        }
    }
}
