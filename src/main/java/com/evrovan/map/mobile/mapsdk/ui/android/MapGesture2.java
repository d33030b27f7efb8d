/*
 * Connects TouchCtrl gesture callbacks to MapView. The constructor creates a TouchCtrl and
 * registers this object as its listener. onTouchEvent passes raw MotionEvents to TouchCtrl, which
 * then calls back the start, transform, over, reset, fling, tap and long-press methods. For a
 * pinch, the first transform starts a multi-touch on the map and later ones rescale it while
 * MapView reports it in progress; touchOver applies the last transform and then ends it. The tap,
 * fling and long-press handlers act on the map first and then may log the gesture with the map
 * state.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.util.Log;
import android.view.MotionEvent;

import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.touch.TouchCtrl;
import com.evrovan.map.mobile.mapsdk.ui.android.touch.TransforInfo;

import java.util.HashMap;

public class MapGesture2 implements TouchCtrl.TouchListener {

	private MapView mapView;
	private TouchCtrl touchCtrl;
	/**
	 * Starts at 1 and is only ever set to 1, so the start scale passed to startMultiTouch equals
	 * info.scale.
	 */
	private float pendingScale = 1.0f;
	
	public MapGesture2(MapView mapView) {
		this.mapView = mapView;
		touchCtrl = new TouchCtrl();
		touchCtrl.setTouchListener(this);
	}

	@Override
	public void touchOver(TransforInfo info) {
		applyTransform(info);
		// The final transform is applied before the multi-touch ends, so its values reach the map.
		mapView.endMultiTouch();
		Log.d("MG2", "OVER");
	}

	@Override
	public void touchStart() {
		Log.d("MG2", "START");
	}

	@Override
	public void touchTransfor(TransforInfo info) {
		applyTransform(info);
	}

	public void onTouchEvent(MotionEvent event) {
		touchCtrl.touchEvent(event);
	}

	/**
	 * Makes the same map call as fling, but without logging.
	 */
	public void touchFling(float velocityX, float velocityY) {
		mapView.fling(velocityX, velocityY);
	}

	@Override
	public void multiTouchReset(TransforInfo info) {
		// Ends the multi-touch without applying info; the finger centre taken from info is only
		// logged.
		mapView.endMultiTouch();
		// Logging runs only when a logger exists and level 1 is enabled; each tap, fling and
		// long-press handler below uses the same check.
		if (mapView.logger != null
				&& mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("event", "mapMultiTouch");

			// The centre is read after endMultiTouch, so the log records the map after the
			// gesture.
			Point p = mapView.getCenter();
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("fingerCenterScreenX", "" + (info.centerX + info.moveX));
			parameters.put("fingerCenterScreenY", "" + (info.centerY + info.moveY));
			parameters.put("tileViewScale", ""
					+ mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}

	private void applyTransform(TransforInfo info) {
		// The on-screen finger centre is the gesture centre plus its move offset.
		int centerX = info.centerX + info.moveX;
		int centerY = info.centerY + info.moveY;
		float scale = (float) (pendingScale * info.scale);
		
		// While MapView reports a multi-touch in progress, each update rescales it around the
		// finger centre; otherwise this update resets pendingScale and starts one.
		if (mapView.isMutiTouchArrival()) {
			mapView.scaleMultiTouch((info.centerX + info.moveX), (info.centerY + info.moveY), (float)info.scale);
		} else {
			pendingScale = 1f; // 开始双指操作
			mapView.startMultiTouch((float) centerX, (float) centerY, scale);
		}
		Log.d("MG2", "info:" + info);
	}
	
	/**
	 * 滑动事件
	 * @param velocityX 水平滑动速率
	 * @param velocityY 垂直滑行速率
	 */
	@Override
	public void fling(float velocityX, float velocityY) {
		// The log records both velocities and the map state read after the fling call.
		mapView.fling(velocityX, velocityY);
		if(mapView.logger != null && mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String, String>(); 
			parameters.put("event", "mapDoubleClick");
			parameters.put("velocityX", "" + velocityX);
			parameters.put("velocityY", "" + velocityY);
			Point p = mapView.getCenter();
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("tileViewScale", "" + mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}
	
	/**
	 * 双击触屏事件
	 * @param x 点击位置X
	 * @param y 点击位置Y
	 */
	@Override
	public void doubleTap(int x, int y) {
		// Zooms in around the tapped point before logging.
		mapView.zoomIn(x, y);
		if(mapView.logger != null && mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String,String>(); 
			parameters.put("event", "mapDoubleClick");
			parameters.put("fingerScreenX", "" + (x));
			parameters.put("fingerScreenY", "" + (y));
			Point p = mapView.getCenter();
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("tileViewScale", "" + mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}

	/**
	 * 单击触屏事件
	 * @param x 点击位置X
	 * @param y 点击位置Y
	 */
	@Override
	public void singleTap(int x, int y) {
		// Passes the tap to MapView.clicked, then logs the finger position and map state.
		mapView.clicked(x, y);
		if(mapView.logger != null && mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String, String>(); 
			parameters.put("event", "mapSingleClick");
			Point p = mapView.getCenter();
			parameters.put("fingerScreenX", "" + x);
			parameters.put("fingerScreenY", "" + y);
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("tileViewScale", "" + mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}
	
	@Override
	public void doubleSingleTap(int x1,int y1,int x2,int y2){
		// Zooms out without a position; the two finger positions are only logged.
		mapView.zoomOut();
		if(mapView.logger != null && mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String, String>(); 
			parameters.put("event", "mapDoubleSingleClick");
			parameters.put("finger1ScreenX", "" + x1);
			parameters.put("finger1ScreenY", "" + y1);
			parameters.put("finger2ScreenX", "" + x2);
			parameters.put("finger2ScreenY", "" + y2);
			Point p = mapView.getCenter();
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("tileViewScale", "" + mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}
	
	/**
	 * 长按触屏事件
	 * @param x 点击位置X
	 * @param y 点击位置Y
	 */
	@Override
	public void onLongPress(int x, int y) {
		mapView.longPress(x, y);
		if(mapView.logger != null && mapView.logger.isEnable(1)) {
			HashMap<String, String> parameters = new HashMap<String,String>(); 
			parameters.put("event", "mapLongPress");
			Point p = mapView.getCenter();
			parameters.put("fingerScreenX", "" + (x));
			parameters.put("fingerScreenY", "" + (y));
			parameters.put("centerX", "" + p.getX());
			parameters.put("centerY", "" + p.getY());
			parameters.put("tileViewScale", "" + mapView.getTileViewScaleRate());
			parameters.put("currentLevel", "" + mapView.getLevel());
			mapView.logger.info(parameters);
		}
	}
	
	

}
