/*
 * Gives an empty body to each MapListener callback. A listener can extend this class and override
 * only the events it cares about, and every other event is ignored.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.domain.Place;

import java.util.Date;

public class SimpleMapListener implements MapListener {

    @Override
    public void onMapMove(float mapX, float mapY) {
    }

    @Override
    public void onFlyingStart() {
    }

    @Override
    public void onFlyingEnd(float left, float top) {
    }

    @Override
    public void onStilled() {
    }

    @Override
    public void onZoomStart() {
    }

    @Override
    public void onZoomEnd() {
    }

    /**
     * This method receives the traffic map time that TranficHandler sends to each registered
     * listener after it refreshes the traffic layer.
     */
    @Override
    public void onTranficUpdate(Date time) {
    }

    @Override
    public void onMapInitOver() {
    }

    @Override
    public void onLoadTileFromNetwork() {
    }

    @Override
    public void onTrancficNotAvailable() {
    }

    @Override
    public void onPlaceChanged(Place place) {
    }

    @Override
    public void onMapClick(Coordinate coordinate) {
    }

    @Override
    public void onLongPress(Coordinate coordinate) {
    }

    @Override
    public void onMutiTouch() {
    }

    @Override
    public void onMutiTouchOver(float minZommLevel, float maxZoomLevel, int minScreenLevel) {
    }

}
