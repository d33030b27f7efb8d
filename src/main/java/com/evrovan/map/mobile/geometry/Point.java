/*
 * A single point geometry with x, y and z floats. Each getBound call builds a fresh zero-size
 * Bound at (x, y) and leaves the inherited bound field unused.
 */
package com.evrovan.map.mobile.geometry;

/**
 * 点几何，z 用作方向角
 */
public class Point extends Geometry {

	private float x;
	private float y;
	private float z;

	/**
	 * Leaves x, y and z at 0 and the factory null.
	 */
	public Point() {
		super(null);
	}

	public Point(float x, float y) {
		this(x, y, 0f, null);
	}

	public Point(float x, float y, float z, GeometryFactory factory) {
		super(factory);
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Bound getBound() {
		return new Bound(x, y, x, y);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
