/*
 * Keeps at most one popup view over the map and pins it to a map coordinate. show stores the
 * popup's size, map anchor and pixel offset. movePop, update, refreshLayer and onLayout then each
 * recompute the same box: the anchor converted through MapView.convertMapXToLayers and
 * convertMapYToLayers, plus the offset, sized popWidth by popHeight. The child is placed by
 * calling its layout method directly, so one of these calls has to run again whenever the map
 * moves.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PopLayer extends FrameLayout {
	private int popWidth;
	private int popHeight;
	private float mapX;
	private float mapY;
	private int offsetX;
	private int offsetY;
	private View pop = null;
	private MapView mapView;
	
	public PopLayer(MapView mapView, Context context) {
		super(context);
		this.mapView = mapView;
	}
	
	/**
	 * 在图层上显示pop对象
	 * 
	 * @param pop
	 *            要显示的pop view
	 * @param width
	 * 			  pop view 在mapView上的宽，以像素为单位
	 * @param height
	 * 			  pop view 在mapView上的高，以像素为单位
	 * @param mapx
	 * 			  pop view 在mapX
	 * @param mapy
	 * 			  pop view 在mapY
	 * @param offsetx
	 * 			  pop view 在地图上的x偏移，以像素为单位
	 * @param offsety
	 * 			  pop view 在地图上的y偏移，以像素为单位
	 */
	public void show(View pop, int width, int height, float mapx, float mapy, int offsetx, int offsety) {
		// Showing a new popup removes the previous one, so only one child popup is kept.
		if (this.pop != null) {
			removeView(this.pop);
		}
		this.popWidth = width;
		this.popHeight = height;
		this.mapX = mapx;
		this.mapY = mapy;
		this.offsetX = offsetx;
		this.offsetY = offsety;
		this.pop = pop;
		addView(this.pop);
		// Example: an anchor that converts to layer x 200, with offsetx -50 and width 100, gives
		// left 150 and right 250.
		int l = mapView.convertMapXToLayers(mapx) + offsetx;
		int t = mapView.convertMapYToLayers(mapy) + offsety;
		this.pop.layout(l, t, l + popWidth, t + popHeight);
	}
	
	public View getPop() {
		return this.pop;
	}
	
	/**
	 * 让pop锁定到指定位置
	 */
	public void movePop(float lockX, float lockY) {
		this.mapX = lockX;
		this.mapY = lockY;
		// The offsets used here are the ones stored by the last show or update.
		if (pop != null) {
			int l = mapView.convertMapXToLayers(mapX) + offsetX;
			int t = mapView.convertMapYToLayers(mapY) + offsetY;
			pop.layout(l, t, l + popWidth, t + popHeight);
		}
	}
	
	/**
	 * 更新pop view的配置
	 */
	public void update(int width, int height, int offsetx, int offsety) {
		// With no popup shown, the new size and offsets are dropped rather than kept for a later
		// show.
		if (this.pop != null) {
			this.popWidth = width;
			this.popHeight = height;
			this.offsetX = offsetx;
			this.offsetY = offsety;
			// The anchor set by show or movePop is kept, and only the size and offset change.
			int l = mapView.convertMapXToLayers(mapX) + offsetx;
			int t = mapView.convertMapYToLayers(mapY) + offsety;
			pop.layout(l, t, l + popWidth, t + popHeight);
		}
	}
	
	/**
	 * 隐藏掉pop view
	 */
	public void hide() {
		// Because pop is cleared, a second call does nothing.
		if (pop != null) {
			this.removeView(pop);
			pop = null;
		}
	}

	/**
	 * 按当前地图坐标重新布局pop view
	 */
	public void refreshLayer() {
		if (pop != null) {
			float density = getContext().getResources().getDisplayMetrics().density;
			// The map-to-layer conversion is redone with the map's current state, so after a pan
			// or zoom the popup follows its anchor.
			int l = mapView.convertMapXToLayers(mapX) + offsetX;
			int t = mapView.convertMapYToLayers(mapY) + offsetY;
			pop.layout(l, t, l + popWidth, t + popHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// This override replaces FrameLayout's own child placement, so the popup ignores gravity
		// and margins and goes only where its map anchor puts it.
		if (pop != null) {
			int l = mapView.convertMapXToLayers(mapX) + offsetX;
			int t = mapView.convertMapYToLayers(mapY) + offsetY;
			pop.layout(l, t, l + popWidth, t + popHeight);
		}
	}
	
}
