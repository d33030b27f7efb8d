/*
 * Looks up the province and city covering a map bound by calling a city-info service and parsing
 * its reply into a Place. getPlace builds the query from the bound's corners and fetches it.
 * extractJson strips any callback wrapper, and parsePlace builds a City and/or a Province from the
 * JSON. When both are present, the province becomes the city's parent. A null bound or a null
 * reply gives null.
 */
package com.evrovan.map.mobile.mapsdk.query.impl;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.mapsdk.query.Query;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryImpl implements Query
{
	private String url = "http://cityinfo.maps.example/EngineV5/CityInfo";

	public Place getPlace(Bound bound)  throws JSONException, HttpException{
		if(bound != null)
		{
			StringBuffer sb = new StringBuffer(url);
			// Corners go in min-x, min-y, max-x, max-y order, e.g. bounds=10,20,30,40.
			sb.append("?mt=cityinfo&bounds=").append(bound.getMinX()).append(",").append(bound.getMinY())
			.append(",").append(bound.getMaxX()).append(",").append(bound.getMaxY());
			String content = HttpUtils.httpGet(sb.toString());
			if(content != null)
			{
				return parsePlace(extractJson(content));
			}
		}
		return null;
	}
	
	// 去掉回调函数包装，取出括号内的JSON
	private static String extractJson(String content)
	{
		// For a reply like cb({...}), left is 2 and right is the last ')', so the text between
		// them is returned; with no parentheses, or ')' before '(', the content comes back
		// unchanged.
		int left = content.indexOf('('), right = content.lastIndexOf(')');
		String json = content;
		if(left >= 0 && left < right && right < content.length())
		{
			json = content.substring(left + 1, right);
		}
		return json;
	}
	
	private static Place parsePlace(String content) throws JSONException
	{
		JSONObject root = new JSONObject(content);
		JSONObject jsonProv =  root.optJSONObject("prov");
		JSONObject jsonCity =  root.optJSONObject("city");
		Place place = null;
		
		if(jsonCity != null)
		{
			String pName = jsonCity.optString("name");
			JSONArray pArray = jsonCity.optJSONArray("c");

			if(!StringUtils.isEmpty(pName)) {
				Place pCity = new City();
				pCity.setName(pName);
				place = pCity;
				// The "c" array is read as x, y, level in that order; missing trailing entries
				// leave those fields unset, and a missing array counts as length 0.
				int len = pArray == null ? 0 : pArray.length();
				if(len > 0) {
					pCity.setX(pArray.getInt(0));
				}
				if(len > 1) {
					pCity.setY(pArray.getInt(1));
				}
				if(len > 2) {
					pCity.setLevel(pArray.getInt(2));
				}
			}
		}

		if(jsonProv != null) {
			String pName = jsonProv.optString("name");
			JSONArray pArray = jsonProv.optJSONArray("c");

			if(!StringUtils.isEmpty(pName)) {
				Province pProv = new Province();
				pProv.setName(pName);
				
				int len = pArray == null ? 0 : pArray.length();
				if(len > 0) {
					pProv.setX(pArray.getInt(0));
				}
				if(len > 1) {
					pProv.setY(pArray.getInt(1));
				}
				if(len > 2) {
					pProv.setLevel(pArray.getInt(2));
				}
				
				// A named city is preferred as the result; the province is returned alone only
				// when no city name was found.
				if(place == null)
				{
					place = pProv;
				}
				else
				{
					place.setParent(pProv);
				}
			}
		}
		return place;
	}
}
