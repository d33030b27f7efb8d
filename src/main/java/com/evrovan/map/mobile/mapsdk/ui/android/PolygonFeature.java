/*
 * Draws a polygon given in map coordinates and hit-tests screen points against it. refresh must
 * run before draw and contains. It projects every vertex into screenX and screenY, builds a closed
 * Path from the vertices whose level the current zoom reaches, and records the path bounds. draw
 * paints an optional background clipped to the path, then the fill, then the border, using the
 * highlight paints while pressed. onTouchEcent sets pressed on a down event and fires the click
 * listener on the up event.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evrovan.map.mobile.geometry.Coordinate;

public class PolygonFeature implements Feature {

	public interface OnClickListener {
		void onClick(MotionEvent event);
	}

	public static class Style {
		Drawable background;
		/**
		 * Defaults set in the constructor: dashed 2-pixel red borders (4 on, 6 off), green fill at
		 * alpha 100, and yellow highlight fill at alpha 200.
		 */
		Paint borderPaint = new Paint();
		Paint fillPaint = new Paint();
		Paint highlightBorderPaint = new Paint();
		Paint highlightFillPaint = new Paint();

		public Style() {
			this.borderPaint.setStrokeWidth(2);
			this.borderPaint.setColor(Color.RED);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			this.borderPaint.setPathEffect(new DashPathEffect(new float[] { 4,
					6 }, 0));
			this.fillPaint.setColor(Color.GREEN);
			this.fillPaint.setStyle(Paint.Style.FILL);
			this.fillPaint.setAlpha(100);

			this.highlightBorderPaint.setStrokeWidth(2);
			this.highlightBorderPaint.setColor(Color.RED);
			this.highlightBorderPaint.setStyle(Paint.Style.STROKE);
			this.highlightBorderPaint.setPathEffect(new DashPathEffect(
					new float[] { 4, 6 }, 0));
			this.highlightFillPaint.setColor(Color.YELLOW);
			this.highlightFillPaint.setStyle(Paint.Style.FILL);
			this.highlightFillPaint.setAlpha(200);
		}

		public void setBackground(Bitmap bitmap, Shader.TileMode modeX, Shader.TileMode modeY) {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			background = drawable;
			if (modeX != null) {
				drawable.setTileModeX(modeX);
			}
			if (modeY != null) {
				drawable.setTileModeY(modeY);
			}
		}

		public void setBorder(int color, int alpha, int width) {
			borderPaint.setColor(color);
			// Alpha is set after the colour because setColor also replaces the paint's alpha.
			borderPaint.setAlpha(alpha);
			borderPaint.setStrokeWidth(width);
		}

		public void setHighlightBorder(int color, int alpha, int width) {
			highlightBorderPaint.setColor(color);
			highlightBorderPaint.setAlpha(alpha);
			highlightBorderPaint.setStrokeWidth(width);
		}

		public void setFill(int color, int alpha) {
			fillPaint.setColor(color);
			fillPaint.setAlpha(alpha);
		}

		public void setHighlightFill(int color, int alpha) {
			highlightFillPaint.setColor(color);
			highlightFillPaint.setAlpha(alpha);
		}
	}

	private RectF bounds = new RectF();
	private Coordinate[] coordinates;
	private FeatureLayer featureLayer;
	/**
	 * Minimum zoom level for each vertex, indexed like coordinates. refresh reads levels[i] for
	 * each coordinate, so this array must be at least as long.
	 */
	private int[] levels;
	private OnClickListener clickListener = null;
	private boolean pressed;
	private Path path;
	private Style style;
	private int[] screenX;
	private int[] screenY;

	public PolygonFeature(FeatureLayer featureLayer, Coordinate[] coordinates,
			int[] levels, Style style) {
		this.featureLayer = featureLayer;
		this.coordinates = coordinates;
		this.levels = levels;
		this.style = style;
		this.screenX = new int[coordinates.length];
		this.screenY = new int[coordinates.length];
	}

	public Style getStyle() {
		return this.style;
	}

	@Override
	public void draw(Canvas canvas) {
		if (path != null) {
			if (style.background != null) {
				canvas.save();
				canvas.clipPath(path);
				// refresh sized the background at the origin to the path bounds, so shifting to
				// the bounds' top-left lines it up with the clipped path.
				canvas.translate(bounds.left, bounds.top);
				style.background.draw(canvas);
				canvas.translate(-bounds.left, -bounds.top);
				canvas.restore();
			} 

			if (style.fillPaint != null) {
				if (pressed) {
					canvas.drawPath(path, style.highlightFillPaint);
				} else {
					canvas.drawPath(path, style.fillPaint);
				}
			}
			
			if (style.borderPaint != null) {
				if (pressed) {
					canvas.drawPath(path, style.highlightBorderPaint);
				} else {
					canvas.drawPath(path, style.borderPaint);
				}
			}
		}
	}

	@Override
	public boolean contains(float x, float y) {
		boolean result = false;
		int count = coordinates.length;
		if (count <= 2) {
			result = false;
		} else {
			int intersectCount = 0;
			int j = count - 1;
			// j trails i and starts at the last vertex, so the closing edge from the last vertex
			// to the first is tested too.
			for (int i = 0; i < count; j = i++) {
				int yj = screenY[j];
				int xj = screenX[j];
				int yi = screenY[i];
				int xi = screenX[i];
				// Even-odd crossing test along a ray to the right. Horizontal edges are skipped.
				// Each edge covers y from its lower end inclusive to its upper end exclusive, so a
				// shared vertex counts once. An edge counts when its crossing lies right of x.
				// Square (0,0),(10,0),(10,10),(0,10), point (5,5): only the edge at x=10 counts,
				// giving 1, which is odd, so the point is inside.
				if (yi != yj) {
					int minX;
					if (xi < xj) {
						if (x >= xj) {
							continue;
						}
						minX = xi;
					} else {
						if (x >= xi) {
							continue;
						}
						minX = xj;
					}
					if (yi < yj) {
						if (y < yi) {
							continue;
						}
						if (y >= yj) {
							continue;
						}
						if (x < minX) {
							intersectCount++;
							continue;
						}
						if ((x - xi) < (double) (y - yi) / (yj - yi)
								* (xj - xi)) {
							intersectCount++;
						}
					} else {
						if (y < yj) {
							continue;
						}
						if (y >= yi) {
							continue;
						}
						if (x < minX) {
							intersectCount++;
							continue;
						}
						if ((x - xj) < (double) (y - yj) / (yi - yj)
								* (xi - xj)) {
							intersectCount++;
						}
					}
				}
			}
			result = (intersectCount & 1) != 0;
		}
		return result;
	}

	@Override
	public void onTouchEcent(MotionEvent event) {
		// Other actions, such as move, leave pressed unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pressed && clickListener != null) {
				clickListener.onClick(event);
			}
			pressed = false;
		}
	}

	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void refresh() {

		// With no coordinates, nothing changes and path keeps its previous value.
		if (coordinates.length > 0) {
			MapView mapView = featureLayer.mapContext.mapView;

			for (int i = 0; i < coordinates.length; i++) {
				// Every vertex is projected regardless of level, so contains tests the full
				// polygon.
				screenX[i] = mapView.convertMapXToLayers(coordinates[i].getX());
				screenY[i] = mapView.convertMapYToLayers(coordinates[i].getY());
			}

			path = new Path();

			byte mapLevel = featureLayer.mapContext.mapView.state.zoomLevel;
			// Finds the first vertex whose level the zoom reaches; the path starts there and
			// returns there to close. If no vertex qualifies, path stays empty and bounds keep
			// their old values.
			int i = 0;
			// 跳过当前级别下不显示的点
			for (; i < coordinates.length && mapLevel < levels[i]; i++) {
			}

			if (i < coordinates.length) {
				path.moveTo(screenX[i], screenY[i]);

				for (int j = i; j < coordinates.length; j++) {
					if (mapLevel >= levels[j]) {
						path.lineTo(screenX[j], screenY[j]);
					}
				}

				path.lineTo(screenX[i], screenY[i]);
				path.computeBounds(bounds, true);

				if (style.background != null) {
					style.background.setBounds(0, 0, (int) bounds.right
							- (int) bounds.left, (int) bounds.bottom
							- (int) bounds.top);
				}
			}
		}
	}
}
