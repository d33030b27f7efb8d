/*
 * Route segment with its line geometry and optional sub-segments, which DriveScheme searches one
 * level deep.
 */
package com.evrovan.map.mobile.drive.domain;

import java.util.ArrayList;

public class DriveSegment {
	public String id;
	public byte wayLevel;
	public String wayName;
	public double distance;

	public DriveLineFeature feature;

	public ArrayList<DriveSegment> segments = null;
}
