/*
 * Holds the settings for one POI search, with defaults, and turns them into a request URL. makeUrl
 * appends the tool name and packs every other setting into the hidden_Variant parameter as
 * "!!Name==value" pairs, with bounds added only when set. Text fields are URL-escaped before they
 * are appended.
 */
package com.evrovan.map.mobile.poisearch;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

public class PoiQueryParams {
	public String mapTool = "local5.MapSearch";
	public String appId = "1361";
	
	public String featrueDescType = null;
	public String featrueDesc = "";
	public String objectLayers = "ALL";
	/** 每页条数 */
	public int pageSize = 10; // default 10
	/**
	 * Together with pageSize this is sent as ResultOrder "pageSize,pageNum", which is "10,1" with
	 * the defaults.
	 */
	public int pageNum = 1; // default 1
	public String keyword = "";
	
	public int sortType = 0; // default 0 排序
	// 用户输入城市和后台最后一次定位的城市
	public String thisCity = "";
	public String lastCity = "";
	public int geomType = 7;
	public Bound bound = null;
	
	/**
	 * 根据参数构造请求url
	 */
	public String makeUrl(String queryUrl) {
		StringBuilder urlBuf = new StringBuilder(queryUrl);
		urlBuf.append("?hidden_MapTool=").append(mapTool);
		urlBuf.append("&hidden_Variant=APPID==").append(appId);
		if (bound != null) {
			// Encodes the box as "minX%20minY,maxX%20maxY:MC", with the space between coordinates
			// already percent-encoded.
			urlBuf.append("!!Bounds==")
					.append(bound.getMinX()).append("%20").append(bound.getMinY()).append(",")
					.append(bound.getMaxX()).append("%20").append(bound.getMaxY()).append(":MC");
		}
		
		// With the default null, StringBuilder appends the text "null" here.
		urlBuf.append("!!FeatureDescType==").append(featrueDescType);
		// Description text containing Chinese is escaped twice and other text once, while keyword,
		// thisCity and lastCity are always escaped twice.
		if (CommenParseTools.hasChinese(featrueDesc))
			urlBuf.append("!!FeatureDesc==").append(URLEscape.escapeTwice(featrueDesc));
		else
			urlBuf.append("!!FeatureDesc==").append(URLEscape.escape(featrueDesc));
		urlBuf.append("!!ObjectLayers==").append(objectLayers)
				.append("!!ResultOrder==").append(pageSize).append(",").append(pageNum)
				.append("!!What==").append(URLEscape.escapeTwice(keyword))
				.append("!!SortType==").append(sortType)
				.append("!!ThisCity==").append(URLEscape.escapeTwice(thisCity))
				.append("!!LastCity==").append(URLEscape.escapeTwice(lastCity))
				.append("!!GeomType==").append(geomType)
				.append("!!QueryInfoFlag==").append(1) // 返回query信息
				.append("!!RadiusLimit==0")
				.append("!!JsonFlag==1")
				.append("&hidden_DISABLEQDS=true");

		return urlBuf.toString();
	}
}
