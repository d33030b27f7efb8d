/*
 * Hosts point markers and line overlays as child views over the map and keeps them placed as the
 * map changes. Points live in a set and are laid out individually from their map coordinates.
 * Lines are keyed by id and rebuild their own paths through refresh. Layout changes and removals
 * funnel into refreshLayer, which repositions every point and refreshes every line.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.evrovan.map.mobile.model.Layer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 用于添加和管理各种图标及信息的图层
 */
public class DrawableLayer extends AbsoluteLayout {

	private static final String TAG = "DrawableLayer";
	HashSet<PointFeature> pointFeatures = new HashSet<PointFeature>();
	Map<String, LineFeature> lineFeatures = new HashMap<String, LineFeature>();
	private Layer layer;
	private MapView mapView;

	public DrawableLayer(MapView mapView, Context context, Layer layer) {
		super(context);
		this.layer = layer;
		this.mapView = mapView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			refreshLayer(true);
			for (LineFeature feature : lineFeatures.values())
			{
				feature.layout(l, t, r, b);
			}
		}
	}

	private void layoutPoint(PointFeature f) {// 根据地图状态更新f在地图上的位置
		float density = getContext().getResources().getDisplayMetrics().density;

		int w = f.getContentWidth(), h = f.getContentHeight();

		// The map coordinate becomes the view's top-left corner, then both edges shift by the
		// offset, e.g. map point 100,50, size 16x16, offset -8,-16 gives bounds 92,34 to 108,50.
		int left = mapView.convertMapXToLayers(f.point.getX());
		int top = mapView.convertMapYToLayers(f.point.getY());
		int right = left + w + f.getOffsetX();
		int bottom = top + h + f.getOffsetY();
		left += f.getOffsetX();
		top += f.getOffsetY();
		f.layout(left, top, right, bottom);

	}

	public void refreshLayer(boolean refresh) {

		for (PointFeature f : pointFeatures) {
			layoutPoint(f);
		}
		for (LineFeature feature : lineFeatures.values())
		{
			feature.refresh(refresh);
		}
	}

	public void addPoint(PointFeature f) {
		// Re-adding a known point adds no second child view, but it is still repositioned.
		if (!pointFeatures.contains(f)) {
			addView(f);
			pointFeatures.add(f);
		}
		layoutPoint(f);
	}

	public void removePoint(PointFeature f) {
		if (pointFeatures.remove(f)) {
			removeView(f);
			refreshLayer(false);
		}
	}
	
	public void removeAllPoints() {
		for(PointFeature f : pointFeatures) {
			removeView(f);
		}
		pointFeatures.clear();
		refreshLayer(false);
	}
	
	public void addLine(LineFeature lineFeature) {
		if (!lineFeatures.containsKey(lineFeature.id)) {
			addView(lineFeature);
			
			// A new line is laid out over this layer's full bounds, so its width and height are
			// known when it computes its clip window.
			lineFeature.layout(getLeft(), getTop(), getRight(), getBottom());
			
			lineFeatures.put(lineFeature.id, lineFeature);
		}
		lineFeature.refresh(true);
	}

	public void removeLine(LineFeature lineFeature) {
		lineFeatures.remove(lineFeature.id);
		removeView(lineFeature);
		refreshLayer(true);
	}
	
	public void removeAllLines() {
		for(LineFeature f : lineFeatures.values()) {
			removeView(f);
		}
		lineFeatures.clear();
		refreshLayer(true);
	}
	public LineFeature getLine(String lineFatureId){
		return lineFeatures.get(lineFatureId);
	}
}
