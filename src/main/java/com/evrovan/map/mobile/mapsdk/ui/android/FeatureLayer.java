/*
 * Draws a set of Feature objects directly on one view and routes touches to them. Adding a
 * feature, or a layout pass, refreshes features to the current map state. A down event reaches
 * only features containing the touch point, while an up event reaches every feature.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

public class FeatureLayer extends View{
	private HashSet<Feature> features = new HashSet<Feature>();
	MapLayerGroup mapContext;
	public FeatureLayer(Context context, MapLayerGroup mapContext) {
		super(context);
		this.mapContext = mapContext;
	}
	public void addFeature(Feature f){
		features.add(f);
		f.refresh();
		invalidate();
	}
	protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		refreshLayer();
	}
	public void refreshLayer(){
		for(Feature f : features) {
			f.refresh();		
		}
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(Feature f : features) {
			f.draw(canvas);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(MotionEvent.ACTION_DOWN == ev.getAction()){
			for(Feature f : features) {
				if(f.contains(ev.getX(), ev.getY()))
					f.onTouchEcent(ev);
			}
		} else if (MotionEvent.ACTION_UP == ev.getAction()){
			for(Feature f : features) {
				f.onTouchEcent(ev);
			}
		}
		invalidate();
		// Returning false leaves the touch unconsumed by this view.
		return false;
	}
	
	public void removeAllFeatures() {
		features.clear();
	}

	public void removeFeature(Feature f) {
		features.remove(f);
	}
}
