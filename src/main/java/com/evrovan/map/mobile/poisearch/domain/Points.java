/*
 * Holder for two string arrays, one of encoded coordinate strings and one of level strings. It
 * also holds a type string that has a setter but no getter.
 */
package com.evrovan.map.mobile.poisearch.domain;

/**
 * 编码后的坐标串和级别串，各段以 '#' 分隔后存放。
 */
public class Points {
	private String[] pointsList;
	private String[] levelList;
	private String type;

	public String[] getPointsList() {
		return pointsList;
	}

	public void setPointsList(String[] pointsList) {
		this.pointsList = pointsList;
	}

	public String[] getLevelList() {
		return levelList;
	}

	public void setLevelList(String[] levelList) {
		this.levelList = levelList;
	}

	public void setType(String type) {
		this.type = type;
	}
}
