/*
 * Draws one polyline given in map coordinates as two strokes, a background stroke under the main
 * one. refresh snapshots the map's zoom level and origin. When asked, it also reclips: it takes
 * the line's coordinates for that level and clips them to a window around the origin. It then
 * always rebuilds screen paths from the stored clipped segments. onDraw paints all paths with the
 * background paint first, then with the line paint.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.LineString;
import com.evrovan.map.mobile.geometry.util.ClipTool;
import com.evrovan.map.mobile.model.Layout;

import java.util.ArrayList;

public class LineFeature extends AbsoluteLayout {
	private String tag = "LineFeature";
	public LineString line;
	Layout layout;
	public String id;
	/**
	 * Style fields are public and copied into the paints by resetStyle on each refresh, so changes
	 * apply at the next refresh.
	 */
	public int width = 1;
	public int color = Color.BLACK;
	public int alpha = 255;
	public PathEffect dashEffects = null;
	public boolean hasBg = true;
	public int bgWidth = 2;
	public int bgColor = Color.GRAY;
	public int bgAlpha = 255;
	private boolean visible = true;
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int level;
	int stateX;
	int stateY;
	private MapView mapView;
	double[] clipBounds = new double[4];
	private ClipTool clipTool = new ClipTool();
	ArrayList clippedLines = new ArrayList();
	private ArrayList paths;

	public LineFeature(String id, Context context, LineString line,
			MapView mapView) {
		super(context);
		this.id = id;
		this.line = line;
		this.mapView = mapView;
		long t1 = System.currentTimeMillis();
		refresh(true);
	}

	public void resetStyle() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(width);
		linePaint.setColor(color);
		linePaint.setAlpha(alpha);
		linePaint.setStrokeCap(Paint.Cap.SQUARE);
		linePaint.setPathEffect(dashEffects);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setAntiAlias(true);
		bgPaint.setStrokeWidth(bgWidth);
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(bgAlpha);
		bgPaint.setStrokeCap(Paint.Cap.SQUARE);
		bgPaint.setPathEffect(dashEffects);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A ViewGroup normally skips its own onDraw, so it is called here to paint the paths
		// before any children.
		onDraw(canvas);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each layout pass recomputes the clip window, since it depends on the view's size.
		refresh(true);
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				Path path = (Path) paths.get(i);
				canvas.drawPath(path, bgPaint);
			}

			for (int i = 0; i < paths.size(); i++) {
				Path path = (Path) paths.get(i);
				canvas.drawPath(path, linePaint);
			}
		}
		super.onDraw(canvas);
	}

	public void refresh(boolean isRefreshLayer) {// 根据地图当前状态重新计算线的绘制路径
		level = mapView.state.zoomLevel;
		stateX = mapView.state.originX;
		stateY = mapView.state.originY;
		resetStyle();
		if(isRefreshLayer) {
			Coordinate[] csArray = line.getCoordinate(this.mapView.pyramid,
					this.mapView.pyramid.getLayer(level));
	
			paths = new ArrayList();
			// View size in pixels; the constructor's refresh runs before layout, so both are 0 and
			// the window collapses to the origin.
			int w = this.getRight() - this.getLeft();
			int h = this.getBottom() - this.getTop();
			Log.i(tag, "W=" + w + ",H=" + h);
	
			layout = mapView.pyramid.getLayer(level).getLayout();
			// The window extends one full view width and height in map units on each side of the
			// origin, e.g. w=800 and pixel width 2 give x from originX-1600 to originX+1600.
			double minX = stateX - w * mapView.getPixelGeoWidth();
			double maxX = (float) stateX + w * mapView.getPixelGeoWidth();
			double minY = stateY - h * mapView.getPixelGeoHeight();
			double maxY = stateY + h * mapView.getPixelGeoHeight();
	
			this.clipBounds[0] = minX;
			this.clipBounds[1] = minY;
			this.clipBounds[2] = maxX;
			this.clipBounds[3] = maxY;
	
			Log.i(tag, "csArray===" + csArray);
			ArrayList resultLines = clipTool.clipMultiPolyline(csArray,
					this.clipBounds);
			Log.i(tag, "res===" + resultLines);
	
			this.clippedLines = resultLines;
			
		}
		// Paths are rebuilt on every call, even without reclipping, so they follow the snapshotted
		// origin and level.
		paths = new ArrayList();
		if (clippedLines != null) {
			for (int i = 0; i < clippedLines.size(); i++) {
				ArrayList coordinates = (ArrayList) clippedLines.get(i);
				Path path = new Path();
	
				if (coordinates != null) {
					for (int j = 0; j < coordinates.size(); j++) {
						Coordinate pt = (Coordinate) coordinates.get(j);
						int x = mapView.convertMapXToLayers(pt.getX(), stateX,
								level);
						int y = mapView.convertMapYToLayers(pt.getY(), stateY,
								level);
						// Each clipped segment becomes its own Path starting with moveTo, so
						// separate pieces are never joined.
						if (j == 0) {
							path.moveTo(x, y);
						} else {
							path.lineTo(x, y);
						}
					}
					paths.add(path);
				}
			}
		}
	}
}
