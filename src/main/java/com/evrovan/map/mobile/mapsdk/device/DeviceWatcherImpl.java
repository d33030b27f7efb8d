/*
 * Answers those queries through Android's ConnectivityManager and Environment. setContext must be
 * called first, since the network checks read the active network from the manager it stores.
 */
package com.evrovan.map.mobile.mapsdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class DeviceWatcherImpl implements DeviceWatcher {
    private ConnectivityManager connectivityManager;

    public void setContext(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    public NetworkInfo getCurrentNetwork() {
        return connectivityManager.getActiveNetworkInfo();
    }


    @Override
    public boolean isWifiConnected() {
        NetworkInfo mobNetInfo = getCurrentNetwork();
        // True only when the active network is Wi-Fi and connected; no active network gives false.
        return (mobNetInfo != null && mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI && mobNetInfo.isConnected());
    }


    @Override
    public boolean isNetConnected() {
        NetworkInfo mobNetInfo = getCurrentNetwork();
        return (mobNetInfo != null && mobNetInfo.isConnected());
    }


    @Override
    public boolean isSDcardAvailable() {
        String state = Environment.getExternalStorageState();
        // Media mounted read-only also counts as available.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
