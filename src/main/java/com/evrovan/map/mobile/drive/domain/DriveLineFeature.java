/*
 * Holds one road section's geometry for a drive route: id, name, bound and type plus packed point,
 * level and index strings; -1 and null mean unset.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.geometry.Bound;

public class DriveLineFeature {
	public int id; 		// 某条街道ID
	public String caption;	// 采用名称
	public Bound bound; // 路段范围
	public String type;	// 路段类型
	
	/**
	 * DriveScheme reads a sub-segment's value as its start offset into the parent feature's packed
	 * point and level strings.
	 */
	public int pointsIndex = -1;
	public int pointsPrecision = -1; // 坐标打包精度
	public int pointsCount = -1; // 距离打包段数目
	public String pointsLevels = null; // 压点打包层次级别字串	
	public String pointsType = null; // 路段细分类型	
	public String pointsTxt = null; // 点坐标串字符
}
