/*
 * Marks a notable point on a driving step, classified by one of the TAG_TYPE_ codes in type, such
 * as departure, a junction, a junction view, a road entry or a toll gate; the toll fields carry
 * fee, distance and starting station.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

public class DriveTag {
	public static final int TAG_TYPE_WAYOUT = 1; // 车辆驶出(起点)
	public static final int TAG_TYPE_CROSSROADS = 2; // 交叉路口(左转，右转)
	public static final int TAG_TYPE_DIRECTION = 3; // 路口实景(左/右转方向图:S1)
	public static final int TAG_TYPE_SIGN = 4; // 路口实景(去向指示牌:S2)
	public static final int TAG_TYPE_ROAD = 5; // 车辆入口(公路、高速等)
	public static final int TAG_TYPE_TOLLSTATION = 6; // 高速口

	public String name; // 某阶段名称(高速名称，郑州西和停车场)
	public int type; // 标记点分类
	public Coordinate geo; // 某阶段坐标
	public float price; // 高速收费(元)
	public float distance; // 高速里程(米)
	public String tollStartName; // 高速起始站名
	public Coordinate tollStartGeo; // 高速起点坐标
	public int startIdx; // 标记点点串索引

	public String tempName;
	
	/**
	 * Type 0 matches none of the TAG_TYPE_ codes (1 to 6), so an untyped tag stays recognisable;
	 * numbers start at zero and references at null.
	 */
	public DriveTag() {
		this.name = null;
		this.type = 0;
		this.geo = null;
		this.price = 0;
		this.distance = 0;
		this.tollStartName = null;
		this.tollStartGeo = null;
		this.tempName = null;
		this.startIdx = 0;
	}
}
