/*
 * Holder for a target city, an integer level and a centre Coordinate. City can only be set, and
 * the centre is stored and returned as the same reference.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

/**
 * 跨城搜索时要跳转到的城市、级别和中心点。
 */
public class Through {
	private String city;
	private int level;
	private Coordinate center;

	public void setCity(String city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Coordinate getCenter() {
		return center;
	}

	public void setCenter(Coordinate center) {
		this.center = center;
	}
}
