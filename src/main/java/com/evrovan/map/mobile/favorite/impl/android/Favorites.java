/*
 * Names the favorites table, its columns and a content URI. The database helper builds the table
 * from these names, and the Android implementation reads and writes through them, with _ID
 * inherited from BaseColumns.
 */
package com.evrovan.map.mobile.favorite.impl.android;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 定义存放收藏POI的SQLite表信息
 * 
 */
public class Favorites implements BaseColumns {
	
	/**
	* Content Provider相关信息: 提供收藏POI服务的URI
	*/
	public static final String AUTHORITY = "com.evrovan.map.android.maps.favorites";
	
	/**
	 * Package-private, so only code in this package refers to the table by name.
	 */
	static final String TABLE_NAME = "favorites";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * 存放收藏POI信息的数据表列名
	 */
	public static final String DATA_ID = "dataid";
	public static final String NAME = "name";
	public static final String GEO_X = "geo_x";
	public static final String GEO_Y = "geo_y";
	public static final String GEO_Z = "geo_z";
	public static final String ADDRESS = "address";
	public static final String PHONE = "phone";
	public static final String PASSBY = "passby";
	
}
