/*
 * Converts longitude and latitude to a map Point through Convertor.LL2Mer, narrowing x and y to
 * float, with z 0 and no factory.
 */
package com.evrovan.map.mobile.utils.android.utils;

import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.geometry.util.Convertor;

public class LocationUtils {

	/**
	 * 经纬度转换为地图墨卡托坐标，与 MapView.convertLocationToCoor 相同。
	 */
	public static Point convertLocationToCoor(double lon, double lat) {
		double[] c = Convertor.LL2Mer(lon, lat);
		return new Point((float) c[0], (float) c[1], 0.0f, null);
	}
}
