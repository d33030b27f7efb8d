/*
 * One driving instruction, optionally split into sub-steps, with tags marking notable points along
 * it.
 */
package com.evrovan.map.mobile.drive.domain;

import java.util.ArrayList;

public class DriveStep {
	public String id; // 行驶段ID
	public String desc; // 行驶描述
	public int idx; // 行驶段点串索引

	public ArrayList<DriveStep> steps = null;
	public ArrayList<DriveTag> tags = null;
}
