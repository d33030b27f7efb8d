/*
 * Holds one location fix: a map point, accuracy and time, plus speed and bearing when built with
 * the five-argument constructor. validBearing tells callers whether the bearing may be used.
 * setSenserBearing replaces the bearing and always marks it valid. toString prints "-" for a
 * bearing that is not valid.
 */
package com.evrovan.map.android.maps.location.domain;

import com.evrovan.map.mobile.geometry.Point;

/**
 * 定位结果：地图坐标、精度（米）、时间（毫秒），GPS 定位另有速度和方向
 */
public class LocationInfo {

	private Point location;
	private float accuracy;
	private long time;
	private float speed;
	private float bearing;
	private boolean hasBearing;

	/**
	 * 网络定位结果，没有方向
	 */
	public LocationInfo(Point location, float accuracy, long time) {
		this.location = location;
		this.accuracy = accuracy;
		this.time = time;
	}

	/**
	 * GPS 定位结果；静止且方向为 0 时视为没有方向
	 */
	public LocationInfo(Point location, float accuracy, long time, float speed, float bearing) {
		this(location, accuracy, time);
		this.speed = speed;
		this.bearing = bearing;
		// A fix with speed 0 and bearing 0 counts as having no bearing, while speed 0 with bearing
		// 90 counts as having one. The three-argument constructor leaves this flag false.
		this.hasBearing = speed > 0 || bearing != 0;
	}

	public Point getLocation() {
		return location;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public long getTime() {
		return time;
	}

	public float getBearing() {
		return bearing;
	}

	public boolean validBearing() {
		return hasBearing;
	}

	/**
	 * 用指南针方向作为当前方向
	 */
	public void setSenserBearing(float bearing) {
		this.bearing = bearing;
		this.hasBearing = true;
	}

	@Override
	public String toString() {
		return "LocationInfo[" + location + ", accuracy=" + accuracy + ", time=" + time + ", speed=" + speed
				+ ", bearing=" + (hasBearing ? String.valueOf(bearing) : "-") + "]";
	}
}
