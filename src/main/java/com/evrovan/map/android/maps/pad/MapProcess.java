/*
 * Relays map-view events to MapLayout. Ending a zoom or a pinch triggers a level check, map moves
 * hide the info frame's left menu, and taps and long presses are passed on. Place changes go
 * through a main-looper Handler, so the title bar is updated on the UI thread. Network tile loads
 * and missing traffic data produce user messages that depend on connectivity.
 */
package com.evrovan.map.android.maps.pad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.SimpleMapListener;

public class MapProcess extends SimpleMapListener {
	private MapLayout mapLayout;
	private MapView mapView; 
	private InfoFrame infoFrame;
	
	/**
	 * Bound to the main looper, so setPlace runs on the UI thread even when onPlaceChanged is
	 * called from another thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Place place = (Place) msg.obj;
			mapLayout.getTitleBar().setPlace(place);
		}
	};
	
	public MapProcess(MapLayout mapLayout) {
		this.mapLayout = mapLayout;
		// The map view and info frame are captured here, so MapLayout must create them before
		// constructing this listener.
		this.mapView = mapLayout.getMapView();
		this.infoFrame = mapLayout.getInfoFrame();
	}
	
	@Override
	public void onZoomStart() {
		mapView.hidePop();
	}

	@Override
	public void onZoomEnd() {
		mapLayout.checkLevel();
	}

	@Override
	public void onMapMove(float deltaX, float deltaY) {
		infoFrame.hideLeftMenu();
	}

	@Override
	public void onFlyingEnd(float flyX, float flyY) {
			
	}

	@Override
	public void onMapClick(Coordinate coordinate) {
		mapLayout.appClicked(null);
	}

	@Override
	public void onLongPress(Coordinate coordinate) {
		mapLayout.longPressed(coordinate);
	}

	@Override
	public void onPlaceChanged(Place place) {
		Message msg = Message.obtain();
		msg.obj = place;
		handler.sendMessage(msg);
	}

	@Override
	public void onMutiTouchOver(float scaleRate, float tileViewScale,
			int deltaLevel) {
		mapLayout.checkLevel();
	}

	/**
	 * Only warns when local city packs exist. On mobile data it reports that tiles are
	 * downloading, and with no network it says the tiles must be downloaded. On Wi-Fi it stays
	 * silent.
	 */
	@Override
	public void onLoadTileFromNetwork() {
		if (BeanStore.cityPackService.hasLocalCitypacks()){
			if (BeanStore.deviceWatcher.isNetConnected()){
				if (!BeanStore.deviceWatcher.isWifiConnected())
					BeanStore.messageService.message(mapLayout.getResources().getString(R.string.mapview_downloading_tile));
			}else{
				BeanStore.messageService.message(mapLayout.getResources().getString(R.string.mapview_need_download_tile));
			}
		}		
	}
	
	@Override
	public void onTrancficNotAvailable() {
		if(BeanStore.deviceWatcher.isNetConnected()){
			BeanStore.messageService.message(mapLayout.getResources().getString(R.string.mapview_tranfic_not_available));
		}		
	}
}
