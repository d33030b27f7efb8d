/*
 * Describes a route start or end node and picks how it is looked up: by uid, by coordinate, or by
 * name.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

/**
 * 驾车节点(起点、终点)
 */
public class DriveNode {
	public String uid; // 道路Uid
	public String caption; // 道路采用名
	public String type; // 道路名类型(gps, uid, 地址关键字，重点关键字)
	public String city; // 城市

	public Coordinate geo; // 触点坐标

	/**
	 * GPS only when uid is null or empty and type is not "name"; with no uid, a null type throws
	 * NullPointerException.
	 */
	public boolean isGps() {
		if (uid != null && !uid.equals("") || type.equals("name"))
			return false;
		return true;
	}

	public String getSearchType() {
		if (uid != null && !uid.equals(""))
			return "uid";
		if (isGps())
			return "coord";
		return "name";
	}

	/**
	 * Follows getSearchType's order: uid first, then "x,y" from geo for GPS nodes, else the
	 * caption.
	 */
	public String getSearchDesc() {
		if (uid != null && !uid.equals(""))
			return uid;
		if (isGps())
			return geo.getX() + "," + geo.getY();
		return caption;
	}

	public String getSearchName() {
		return caption;
	}
}
