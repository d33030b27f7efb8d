/*
 * Converts longitude and latitude in degrees to ellipsoidal Mercator x and y. Latitude is first
 * clamped to ±85 degrees, so the poles map to a finite y.
 */
package com.evrovan.map.mobile.geometry.util;

/**
 * 坐标转换：经纬度转地图墨卡托坐标（WGS84 椭球，单位米）
 */
public class Convertor {

	private static final double A = 6378137.0;
	private static final double E = 0.0818191908426;

	/**
	 * @return {x, y}
	 */
	public static double[] LL2Mer(double lon, double lat) {
		double phi = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		double es = E * Math.sin(phi);
		double y = A * Math.log(Math.tan(Math.PI / 4 + phi / 2)
				* Math.pow((1 - es) / (1 + es), E / 2));
		return new double[] { A * Math.toRadians(lon), y };
	}
}
