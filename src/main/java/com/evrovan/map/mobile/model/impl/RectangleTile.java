/*
 * Represents one cell of a regular tile grid: its column and row indexes, the folder indexes used
 * for its storage path, its integer geographic size and its screen position. Geographic edges and
 * center follow from index times size. The distance from the center to the view center is fixed at
 * construction, and the layout uses it to order tiles. The storage path is built on first request
 * from the layer id and the formatted indexes, then cached.
 */
package com.evrovan.map.mobile.model.impl;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Geometry;
import com.evrovan.map.mobile.geometry.Polygon;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Tile;

public class RectangleTile implements Tile {

	private int layoutLeft;
	private int layoutTop;
	private String path;
	private Polygon region;
	double cx = 0;
	double cy = 0;
	private Layer layer;
	int imageX;
	int imageY;
	int pathX;
	int pathY;
	int geoWidth;
	int geoHeight;
	private double centerDistance;
	

	public RectangleTile(Layer layer, int imageX, int imageY, int pathX,
			int pathY, int geoWidth, int geoHeight, double mapCX, double mapCY) {
		this.layer = layer;

		this.imageX = imageX;
		this.imageY = imageY;
		this.pathX = pathX;
		this.pathY = pathY;
		this.geoWidth = geoWidth;
		this.geoHeight = geoHeight;
		// Midpoint between the left edge imageX*geoWidth and the right edge (imageX+1)*geoWidth,
		// evaluated in int arithmetic; for width 100 and column 2 this is (200+300)/2 = 250.
		this.cx = (geoWidth * imageX + (imageX + 1) * geoWidth) / 2;
		this.cy = (geoHeight * imageY + (imageY + 1) * geoHeight) / 2;
		// Euclidean distance to the supplied view center; a center at 250,150 against a view
		// center at 335,150 gives 85.
		this.centerDistance = Math.hypot(cx - mapCX, cy - mapCY);
	}

	public Layer getLayer() {
		return this.layer;
	}

	public int getPixelWidth() {
		// The layout's per-pixel size does not depend on location, so null is passed; 512 units at
		// 2.0 per pixel round to 256 pixels.
		float w = geoWidth / layer.getLayout().getPixelWidth(null);
		return Math.round(w);
	}

	public int getPixelHeight() {
		float h = geoHeight / layer.getLayout().getPixelHeight(null);
		return Math.round(h);
	}

	public String getPath() {
		// Built once and reused; the index fields it reads are set in this class only by the
		// constructor.
		if (path == null) {
			String sImageX = formatWithM(imageX);
			String sImageY = formatWithM(imageY);
			String sPathX = formatWithM(pathX);
			String sPathY = formatWithM(pathY);
			StringBuilder sb = new StringBuilder(25);
			// The format is layerId/pathX/pathY/imageX_imageY, so layer 5 with folders -1 and 0
			// and cell -1, 3 gives 5/M1/0/M1_3.
			sb.append(layer.getId()).append("/").append(sPathX).append("/")
					.append(sPathY).append("/").append(sImageX).append("_")
					.append(sImageY);
			path = sb.toString();
		}
		return path;
	}

	public double getGeoWidth() {
		return geoWidth;
	}

	public double getGeoHeight() {
		return geoHeight;
	}

	public Bound getBound() {
		// Edges are passed as left, bottom, right, top, narrowed to float.
		return new Bound((float) getGeoLeft(), (float) getGeoBottom(), (float) getGeoRight(), (float) getGeoTop());
	}

	public Geometry getRegion() {
		return region;
	}

	/**
	 * Computes the same five path parts for an arbitrary point and cell size, independent of this
	 * tile's own fields, and returns them as separate strings in path order.
	 */
	public String[] genStorageInfo(double cx, double cy, double subImgGeoWidth,
			double subImgGeoHeight, int layerId) {
		int sImageX = (int) Math.floor((cx / subImgGeoWidth));
		int sPathX = (int) Math.floor(sImageX / 200.0);

		int sImageY = (int) Math.floor((cy / subImgGeoHeight));
		int sPathY = (int) Math.floor(sImageY / 200.0);

		String sImageX1 = formatWithM(sImageX);
		String sImageY1 = formatWithM(sImageY);
		String sPathX1 = formatWithM(sPathX);
		String sPathY1 = formatWithM(sPathY);
		return new String[] { String.valueOf(layerId),
				sPathX1, sPathY1, sImageX1, sImageY1 };
	}

	// 负数以"M"前缀表示
	private String formatWithM(int v) {
		return (v < 0) ? ("M" + -v) : ("" + v);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RectangleTile)) {
			return false;
		} else {
			RectangleTile rt = (RectangleTile) obj;
			// Layers are compared by reference, while hashCode uses the layer's hashCode; the two
			// stay consistent because equal tiles share the same layer object.
			return (rt.imageX == this.imageX && rt.imageY == this.imageY
					&& rt.pathX == this.pathX && rt.pathY == this.pathY && rt
					.getLayer() == this.getLayer());
		}
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 37 + imageX;
		hash = hash * 37 + imageY;
		hash = hash * 37 + pathX;
		hash = hash * 37 + pathY;
		hash = hash * 37 + layer.hashCode();
		return hash;
	}

	public double getCenterY() {
		return cy;
	}

	public double getCenterX() {
		return cx;
	}

	public int getLayoutLeft() {
		return layoutLeft;
	}

	public int getLayoutTop() {
		return layoutTop;
	}

	public void setLayoutLeft(int left) {
		this.layoutLeft = left;
	}

	public void setetLayoutTop(int top) {
		this.layoutTop = top;
	}


	public double getCenterDistance() {
		return centerDistance;
	}


	public int getImageX() {
		return this.imageX;
	}


	public int getImageY() {
		return this.imageY;
	}


	public double getGeoBottom() {
		return geoHeight * imageY;
	}


	public double getGeoLeft() {
		return geoWidth * imageX;
	}


	public double getGeoRight() {
		return geoWidth * (imageX + 1);
	}


	public double getGeoTop() {
		return geoHeight * (imageY + 1);
	}
    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RectangleTile(cx:" + this.cx + ",cy:" + this.cy);
		builder.append(")");
		return builder.toString();
	}
}
