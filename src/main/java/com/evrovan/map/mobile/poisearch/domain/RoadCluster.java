/*
 * Holder for two strings, a distance and a section, both kept as text and null until set.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class RoadCluster {
	private String distance;
	private String section;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
