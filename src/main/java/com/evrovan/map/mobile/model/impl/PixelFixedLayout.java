/*
 * Cuts geographic space into a regular grid of tiles, each with a fixed geographic size and a
 * fixed pixel size, and places them on screen. The constructor derives the geographic size of one
 * pixel, and every placement uses it. Given a view bound, getTile lists every grid cell the bound
 * touches, gives each a screen position relative to the bound's center, and sorts them nearest
 * first. Given a point, it builds the single cell holding it, offset so the point falls at the
 * screen origin. Cell indexes are grouped into folders of 200 by floor division for storage paths.
 */
package com.evrovan.map.mobile.model.impl;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Geometry;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Layout;
import com.evrovan.map.mobile.model.Tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PixelFixedLayout implements Layout {
	private static final String TAG = "PixelFixedLayout";
	private static final float FACTORX = 200;
	private static final float FACTORY = 200;

	private int tileWidth;
	private int tileHeight;
	private float tileGeoWidth;
	private float tileGeoHeight;
	private float pixelGeoWidth;
	private float pixelGeoHeight;

	public PixelFixedLayout(int tileWidth, int tileHeight, float tileGeoWidth,
			float tileGeoHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tileGeoWidth = tileGeoWidth;
		this.tileGeoHeight = tileGeoHeight;
		// Geographic units per pixel, computed once here: a 256-pixel tile covering 512 units
		// gives 2.0. The tile-size setters below do not recompute these values.
		this.pixelGeoWidth = tileGeoWidth / tileWidth;
		this.pixelGeoHeight = tileGeoHeight / tileHeight;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void setTileHeight(int tileHeight) {
		this.tileHeight = tileHeight;
	}

	public float getTileGeoWidth() {
		return tileGeoWidth;
	}

	public void setTileGeoWidth(float tileGeoWidth) {
		this.tileGeoWidth = tileGeoWidth;
	}

	public float getTileGeoHeight() {
		return tileGeoHeight;
	}

	public void setTileGeoHeight(float tileGeoHeight) {
		this.tileGeoHeight = tileGeoHeight;
	}

	public List<Tile> getTile(Layer layer, Geometry geometry, int screenWidth,
			int screenHeight) {
		List<Tile> tiles = new ArrayList<Tile>();
		Bound bound = geometry.getBound();
		double minX = bound.getMinX();
		double maxX = bound.getMaxX();
		double minY = bound.getMinY();
		double maxY = bound.getMaxY();
		double d = (minX + maxX) / 2;
		double d1 = (minY + maxY) / 2;
		long st = System.currentTimeMillis();
		this.addTileByGeo(tiles, bound, layer, screenWidth, screenHeight);
		long end = System.currentTimeMillis();
		// The comparator truncates the distance difference to int, so tiles whose center distances
		// differ by less than one unit compare equal. Because Collections.sort is stable, those
		// tiles keep their column-by-column insertion order.
		Collections.sort(tiles, new Comparator<Tile>() {
			public int compare(Tile object1, Tile object2) {
				return (int) (object1.getCenterDistance() - object2.getCenterDistance());
			}
		});
		return tiles;
	}

	private void addTileByGeo(List<Tile> tiles, Bound geoBound, Layer layer,
			int screenWidth, int screenHeight) {
		List<Integer> xtile = new ArrayList<Integer>();
		List<Integer> ytile = new ArrayList<Integer>();

		float cx = (float) (geoBound.getMinX() + geoBound.getMaxX()) / 2;
		float cy = (float) (geoBound.getMinY() + geoBound.getMaxY()) / 2;
		// Index of the column holding minX. Floor keeps negative coordinates in the correct
		// column, so minX -30 with width 100 gives -1 rather than 0.
		int tempMinX = (int) Math.floor(geoBound.getMinX() / tileGeoWidth);
		// Screen x of that column's left edge is half the screen width minus the pixel distance
		// from that edge to the bound's center. With screen width 480, tiles 100 units wide, one
		// unit per pixel and cx 335, column 2 starts at 200 and lands at 240 - 135 = 105.
		int minLeft = Math
				.round((screenWidth / 2f - (cx - Math
						.round(tileGeoWidth)
						* tempMinX)
						/ pixelGeoWidth));

		double tempX = (tempMinX + 1) * tileGeoWidth;
		xtile.add(tempMinX);
		int xi = 1;
		// Adds further columns until one's right edge reaches maxX; with width 100, minX 250 and
		// maxX 420 the columns are 2, 3 and 4.
		while (tempX < geoBound.getMaxX()) {
			xtile.add(tempMinX + xi);
			tempX = (tempMinX + xi + 1) * tileGeoWidth;
			xi++;
		}
		int tempMinY = (int) Math.floor(geoBound.getMinY() / tileGeoHeight);
		int tempMinYGeoTop = tempMinY * Math.round(tileGeoHeight);// 最小的图块的坐标地理上面坐标
		int tempAddMinYGeoTop = tempMinYGeoTop + Math.round(tileGeoHeight);// 这个图块的坐标底部显示到屏幕上

		float disY = cy - tempAddMinYGeoTop;// 中心点到该坐标的地理距离
		float pixelDisY = disY / pixelGeoHeight;// 地理距离转换成像素距离
		int maxTop = Math.round(screenHeight / 2f + pixelDisY);// 屏幕中心坐标+像素距离=最终最小图块的左上角Y坐标

		double tempY = (tempMinY + 1) * tileGeoHeight;
		ytile.add(tempMinY);
		int yi = 1;
		// Same scan for rows; geographic y grows upward, so rows are added bottom to top.
		while (tempY < geoBound.getMaxY()) {
			ytile.add(tempMinY + yi);
			tempY = (tempMinY + yi + 1) * tileGeoHeight;
			yi++;
		}

		Iterator<Integer> itorX = xtile.iterator();
		while (itorX.hasNext()) {
			int curX = itorX.next();
			// Float division comes before floor, so negative indexes fall into negative folders:
			// column -1 gives folder -1, column 199 gives 0 and column 200 gives 1.
			int pathX = (int) Math.floor(curX / FACTORX);
			int tempMaxTop = maxTop;
			Iterator<Integer> itorY = ytile.iterator();
			while (itorY.hasNext()) {
				int curY = itorY.next();
				int pathY = (int) Math.floor(curY / FACTORY);
				Tile t = new RectangleTile(layer, curX, curY, pathX, pathY,
						(int) tileGeoWidth, (int) tileGeoHeight, cx, cy);
				t.setLayoutLeft(minLeft);
				t.setetLayoutTop(tempMaxTop);
				// Each higher row sits one tile height further up the screen, because screen y
				// grows downward while geographic y grows upward; the next column restarts from
				// maxTop.
				tempMaxTop = tempMaxTop - tileHeight;
				tiles.add(t);
			}
			// Columns step right by the pixel tile width.
			minLeft = minLeft + tileWidth;
		}
	}

	public String[] getPath(Layer layer, Tile tile) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * The location is ignored, so every point gets the same per-pixel size.
	 */
	public float getPixelHeight(Point location) {
		return pixelGeoHeight;
	}

	public float getPixelWidth(Point location) {
		return pixelGeoWidth;
	}

	public float getTilePixelHeight() {
		return tileHeight;
	}

	public float getTilePixelWidth() {
		return tileWidth;
	}

	public Tile getTile(Layer layer, Point location) {
		// Uses the same floor-based indexing as the view scan; the tile's center distance is
		// measured from the origin because 0, 0 is passed as the map center.
		int sImageX = (int) Math.floor(location.getX() / tileGeoWidth);
		int sPathX = (int) Math.floor(sImageX / FACTORX);

		int sImageY = (int) Math.floor(location.getY() / tileGeoHeight);
		int sPathY = (int) Math.floor(sImageY / FACTORY);
		RectangleTile tile = new RectangleTile(layer, sImageX, sImageY, sPathX,
				sPathY, (int) tileGeoWidth, (int) tileGeoHeight, 0, 0);

		int geoLocX = (int) (location.getX() - sImageX * tileGeoWidth);
		int geoLocY = (int) (location.getY() - sImageY * tileGeoHeight);
		// These are the negated pixel offsets of the point inside its tile, measured from the
		// tile's left and top edges, so drawing the tile there puts the point at screen 0,0. With
		// tiles 100 units, one unit per pixel and point (250, 130), the tile is (2, 1), the
		// offsets are 50 and 30, left is -50 and top is -(100-30) = -70.
		int layoutLeft = -(int) (geoLocX / pixelGeoWidth);
		int layoutTop = -(int) ((tileGeoHeight - geoLocY) / pixelGeoHeight);

		tile.setLayoutLeft(layoutLeft);
		tile.setetLayoutTop(layoutTop);
		return tile;
	}
}
