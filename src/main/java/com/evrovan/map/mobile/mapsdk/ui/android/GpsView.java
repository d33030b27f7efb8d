/*
 * Shows the device location as a marker image with a translucent accuracy circle around it.
 * refreshPosition converts the map position to layer pixels, centres the marker there and turns
 * the accuracy distance into a screen radius. dispatchDraw then paints the circle and draws the
 * marker rotated by rotation about the same centre.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.map.mobile.geometry.Point;

public class GpsView extends FrameLayout {
	int gpsPointSize;
	Point position;
	float accuracy;
	float rotation;
	/**
	 * Threshold in dp; a circle whose pixel radius does not exceed it, once converted, is not
	 * drawn.
	 */
	private final int minRadius = 25;
	private int accuracyRadius;
	private int pointX, pointY;// The position of gpsView on screen

	private MapLayerGroup mapContext;
	private Context context;

	private Paint fillPaint;
	private Paint strokePaint;
	public ImageView gpsPoint;

	public GpsView(Context context, MapLayerGroup mapContext) {
		super(context);
		gpsPointSize = 26;
		fillPaint = new GpsFillPaint(this);
		strokePaint = new GpsStrokePaint(this);
		position = null;
		accuracy = 50;
		rotation = 0;
		this.context = context;
		this.mapContext = mapContext;
		gpsPoint = new ImageView(context);
		this.addView(gpsPoint);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (null != gpsPoint) {
			Drawable drawable = gpsPoint.getDrawable();
			// An animated marker drawable is started on each layout pass.
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
		}
	}

	protected void dispatchDraw(Canvas canvas) {

		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);

		// Converts the dp threshold to pixels, e.g. 25 dp at density 2 gives 50 px.
		int minRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, this.minRadius, context
						.getResources().getDisplayMetrics());
		if (position != null) {
			int centerX = pointX, centerY = pointY;
			Matrix storedMatrix = new Matrix();
			// The rotation about the marker centre is combined with the canvas matrix and set only
			// after the circle is drawn, so only the child marker is rotated.
			storedMatrix.postRotate(rotation, centerX, centerY);
			storedMatrix.postConcat(canvas.getMatrix());
			if (accuracyRadius > minRadius) {
				canvas.drawCircle(centerX, centerY, accuracyRadius, fillPaint);
				canvas
						.drawCircle(centerX, centerY, accuracyRadius,
								strokePaint);
			}
			canvas.setMatrix(storedMatrix);
		}

		super.dispatchDraw(canvas);
	}

	void refreshPosition() {// 根据地图正中心点和当前location更新自身位置坐标
		// While the map is animating, the stored screen position and radius stay unchanged.
		if (!mapContext.animating) {
			Log.d("gpsu", "refresh gps");
			pointX = mapContext.mapView.convertMapXToLayers(position.getX());
			pointY = mapContext.mapView.convertMapYToLayers(position.getY());

			gpsPoint.layout(pointX - gpsPointSize / 2, pointY - gpsPointSize
					/ 2, pointX + gpsPointSize / 2, pointY + gpsPointSize / 2);

			accuracyRadius = (int) mapContext.mapView
					.convertGeoDistanceToScreen(accuracy);
		}
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
}
