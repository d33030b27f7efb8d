/*
 * A mutable triple of x, y and z floats; the two-argument constructor sets z to 0. Unlike Point,
 * it is not a Geometry. toString gives "x,y,z", for example "1.0,2.0,0.0".
 */
package com.evrovan.map.mobile.geometry;

/**
 * 地图坐标（墨卡托米），z 可为方向或高度
 */
public class Coordinate {

	private float x;
	private float y;
	private float z;

	public Coordinate(float x, float y) {
		this(x, y, 0f);
	}

	public Coordinate(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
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
