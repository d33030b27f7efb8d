/*
 * Runs as a background thread that wakes every three minutes, or earlier when nofityToRetry is
 * called, then blocks until the network and the SD card are both available. It then resumes or
 * pauses each downloading pack depending on Wi-Fi, the pack's start type and whether the user
 * paused it. An interrupt during either wait ends the thread. The service and device watcher must
 * be set before afterAssembled starts it.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.util.Log;

import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.inter.CityPackService;
import com.evrovan.map.mobile.ioc.InitializingBean;
import com.evrovan.map.mobile.mapsdk.device.DeviceWatcher;

import java.util.List;

public class RetryCityPackThread extends Thread implements InitializingBean {
    private static final String TAG = "RetryCityPackThread";
    /**
     * 1000 * 60 * 3 = 180000 ms, the longest idle wait between passes.
     */
    private static final int RETRY_INTERVAL = 1000 * 60 * 3;
    private final Object lock = new Object();
    private CityPackService service;
    private DeviceWatcher deviceWatcher;

    public RetryCityPackThread() {
        setName("RetryCityPack");
    }

    public void setDeviceWatcher(DeviceWatcher deviceWatcher) {
        this.deviceWatcher = deviceWatcher;
    }

    public void setCityPackService(CityPackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (lock) {
                    // A timed wait on the shared lock lets nofityToRetry cut the interval short.
                    lock.wait(RETRY_INTERVAL);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Retry thread got interuptted while sleeping");
                return;
            }

            // A false result means the thread was interrupted while waiting, so the thread ends.
            if (!waitForNetworkAndSdcard()) {
                return;
            }
            Log.d(TAG, "Ready to go!");

            // Null means there is nothing to do this round; the loop waits again.
            List<CityPack> packs = service.getDownloadingCityPacks();
            if (packs == null) {
                Log.i(TAG, "No downloading city packs found");
                continue;
            }

            // Packs the user paused are never touched. On Wi-Fi every other pack restarts. Off
            // Wi-Fi only packs with start type 2 restart, and the rest are paused with argument 2.
            for (CityPack p : packs) {
                if (deviceWatcher.isWifiConnected()) {
                    if (!p.isUserPaused()) {// not userpause and wifi connected
                        p.startDownload(false);
                    }
                } else {
                    if (p.getStartType() != 2) {
                        if (!p.isUserPaused()) {
                            p.pauseDownload(2);
                        }
                    } else {
                        if (!p.isUserPaused()) {
                            p.startDownload(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits with no timeout, so only nofityToRetry or a spurious wakeup ends each wait; after
     * every wakeup both conditions are checked again.
     */
    private boolean waitForNetworkAndSdcard() {
        synchronized (lock) {
            while (!deviceWatcher.isNetConnected()
                    || !deviceWatcher.isSDcardAvailable()) {
                try {
                    Log.d(TAG, "Wait for networkd connected and sd card ready");
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Wakes both the interval wait and the network and SD card wait, since they share one lock.
     */
    public void nofityToRetry() {
        synchronized (lock) {
            Log.d(TAG, "SD card mounted, notify waiting threads.");
            lock.notifyAll();
        }
    }

    /**
     * The thread starts here, so the setters must already have been called.
     */
    public void afterAssembled() {
        start();
    }
}
