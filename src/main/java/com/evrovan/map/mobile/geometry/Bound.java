/*
 * Axis-aligned rectangle stored as four floats: minX, minY, maxX and maxY. It has a setter for
 * each edge, centre getters, and equals and hashCode based on value. The no-argument constructor
 * leaves all four at 0.
 */
package com.evrovan.map.mobile.geometry;

/**
 * 矩形范围，构造参数顺序为 minX, minY, maxX, maxY
 */
public class Bound {

	private float minX;
	private float minY;
	private float maxX;
	private float maxY;

	public Bound() {
	}

	public Bound(float minX, float minY, float maxX, float maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public float getMinX() {
		return minX;
	}

	public void setMinX(float minX) {
		this.minX = minX;
	}

	public float getMinY() {
		return minY;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxX(float maxX) {
		this.maxX = maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public float getCenterX() {
		// Midpoint of the x range: minX 10 and maxX 30 give 20.
		return (minX + maxX) / 2;
	}

	public float getCenterY() {
		return (minY + maxY) / 2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Bound))
			return false;
		Bound b = (Bound) o;
		// Compares all four edges with float ==. Null, or an object of another class, gives false
		// through instanceof.
		return minX == b.minX && minY == b.minY && maxX == b.maxX && maxY == b.maxY;
	}

	@Override
	public int hashCode() {
		// Combines the raw bits of the four edges in declaration order, using the usual multiplier
		// 31.
		int h = Float.floatToIntBits(minX);
		h = 31 * h + Float.floatToIntBits(minY);
		h = 31 * h + Float.floatToIntBits(maxX);
		return 31 * h + Float.floatToIntBits(maxY);
	}

	@Override
	public String toString() {
		// Produces "minX,minY,maxX,maxY", for example "1.0,2.0,3.0,4.0".
		return minX + "," + minY + "," + maxX + "," + maxY;
	}
}
