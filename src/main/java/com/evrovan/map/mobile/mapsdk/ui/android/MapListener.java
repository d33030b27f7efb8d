/*
 * Callbacks for map events: initialisation, moves, flings, zoom start and end, tile loading from
 * the network, traffic updates or unavailability, the map coming to rest, place changes,
 * multi-touch start and end, long presses and clicks.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.domain.Place;

import java.util.Date;

public interface MapListener {
	
	void onMapInitOver();
	
	void onMapMove(float x, float y);
	
	void onFlyingStart();
	
	void onFlyingEnd(float endCenterX, float endCenterY);
	
	void onZoomStart();
	
	void onZoomEnd();
	
	
	
	void onLoadTileFromNetwork();
	
	void onTranficUpdate(Date date);
	
	void onTrancficNotAvailable();
	
	/**
	 * 添加地图停止的监听。
	 * */
	void onStilled();
	
	/**
	 * 
	 * @param place 定位的地点信息
	 */
	void onPlaceChanged(Place place);

	void onMutiTouch();
	
	void onMutiTouchOver(float startX, float startY, int level);

	void onLongPress(Coordinate coordinate);

	void onMapClick(Coordinate coordinate);

}
