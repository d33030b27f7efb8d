/*
 * Gives the geometry kind of a feature, which decides how Feature.getGeo picks its point.
 */
package com.evrovan.map.mobile.poisearch.domain;

public enum PoiType {
	Spot, Line, Region
}
