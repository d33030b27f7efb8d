/*
 * Runs on the given Looper. For each message, it refreshes the map's traffic layer and then passes
 * the Date in msg.obj to every registered MapListener.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;

/**
 * 实时路况刷新事件处理器
 */
class TranficHandler extends Handler {
    final MapView.MapViewListenerHub owner;

    /**
     * 创建新的路况刷新事件处理器 
     * @param hub 所属地图视图的事件处理对象
     */
    TranficHandler(MapView.MapViewListenerHub hub, Looper looper) {
        super(looper);
        owner = hub;
    }

    @Override
    public void handleMessage(Message msg) {
        // 刷新实时路况图层
        owner.mapView.refreshTranficLayer();
        // 通知路况刷新时间
        dispatchTranficUpdate((Date)msg.obj);
    }
    
    private void dispatchTranficUpdate(Date mapTime) {
        for (MapListener listener : owner.mapView.mapListeners) {
            // Null entries in mapListeners are skipped.
            if (listener != null) {
                listener.onTranficUpdate(mapTime);
            }
        }
    }
}
