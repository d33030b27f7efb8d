/*
 * Intermediate stop between start and end, holding a road uid, name and coordinate; the
 * constructor sets every field to null.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

/* 驾车触点(途经点，不包括起点和终点) */
public class DriveWayPoint {
	public String uid; // 道路Uid
	public String caption; // 道路采用名
	public Coordinate geo; // 触点坐标

	public DriveWayPoint() {
		this.uid = null;
		this.caption = null;
		this.geo = null;
	}
}
