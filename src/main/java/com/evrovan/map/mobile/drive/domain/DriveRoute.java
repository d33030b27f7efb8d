/*
 * Whole route with distance in metres, time in seconds and its top-level segments.
 */
package com.evrovan.map.mobile.drive.domain;

import java.util.ArrayList;

public class DriveRoute {
	public int id;
	public double distance; // 米
	public int time; // 秒

	public ArrayList<DriveSegment> segments = null;
}
