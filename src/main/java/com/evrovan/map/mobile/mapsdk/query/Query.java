package com.evrovan.map.mobile.mapsdk.query;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.mapsdk.domain.Place;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 用户查询接口，用于查询用户所感兴趣的信息
 */
public interface Query
{
	/**
	 * 查询当前视图地点
	 * @param bound 当前视图Bound
	 * @return 地点信息
	 * @throws JSONException 
	 * @throws HttpException 
	 */
	Place getPlace(Bound bound) throws JSONException, HttpException;
}
