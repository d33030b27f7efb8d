/*
 * Public-field record of a candidate location whose search methods choose how to identify it. It
 * is identified by coordinate when uid and dataId are both empty, otherwise by uid if that is set,
 * otherwise by name.
 */
package com.evrovan.map.mobile.domain.interim;

import com.evrovan.map.mobile.geometry.Coordinate;

public class InterimFeature {
	public String dataId;
	public String name;
	public String address;
	public String phone;
	public String layerId;
	public String poiDesc;
	public Coordinate geo;
	public String uid;
	
	public String province;
	public String city;
	public String county;
	public String category;
	public String subCategoryTxt;
	
	//查找POI查询用的结构，扩展属性
	
	public boolean isGps() {
		// Both uid and dataId must be non-null, because equals is called on each of them.
		return uid.equals("") && dataId.equals("");
	}
	
	public String getSearchType() {
		if(isGps())
			return "coord";
		else
			if (!uid.equals(""))
				return "uid";
			else
				return "name";
	}
	
	public String getSearchDesc() {
		if (isGps())
			return "" + geo.getX() + "," + geo.getY();
		else
			if (!uid.equals(""))
				return uid;
			else
				return name;	
	}
	
	public String getSearchName() {
		return name;
	}
}
