/*
 * Abstract base for shapes. It keeps the GeometryFactory it was given and a protected bound field
 * that subclasses may fill. createBound scans a coordinate array for its minimum and maximum x and
 * y.
 */
package com.evrovan.map.mobile.geometry;

/**
 * 几何对象基类
 */
public abstract class Geometry {

	protected GeometryFactory factory;

	protected Bound bound;

	public Geometry(GeometryFactory factory) {
		this.factory = factory;
	}

	/**
	 * 坐标串的外接矩形；空坐标串返回 null
	 */
	protected Bound createBound(Coordinate[] coords) {
		if (coords == null || coords.length == 0)
			return null;
		// Seeding with the first coordinate lets a one-point array give a bound of zero width and
		// height.
		float minX = coords[0].getX(), minY = coords[0].getY();
		float maxX = minX, maxY = minY;
		for (Coordinate c : coords) {
			minX = Math.min(minX, c.getX());
			minY = Math.min(minY, c.getY());
			maxX = Math.max(maxX, c.getX());
			maxY = Math.max(maxY, c.getY());
		}
		return new Bound(minX, minY, maxX, maxY);
	}

	public Bound getBound() {
		return bound;
	}
}
