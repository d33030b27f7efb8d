/*
 * Runs map layer updates on the looper it is given. Message code 1 reloads tiles on the geo,
 * satellite and traffic layers; any other code refreshes the GPS marker.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LayerGroupHandler extends Handler {
    final MapLayerGroup layerGroup;
    
    LayerGroupHandler(MapLayerGroup group, Looper looper) {
        super(looper);
        layerGroup = group;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            layerGroup.geoLayer.updateTiles();
            layerGroup.satelliteLayer.updateTiles();
            layerGroup.trafficLayer.updateTiles();
        } else {
            layerGroup.updateGpsView();
        }
    }
}
