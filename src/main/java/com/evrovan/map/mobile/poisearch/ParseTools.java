/*
 * Turns a JSON search response into a PoiResult, taking one of three paths. A traffic object with
 * no Feature array gives a Traffic result. Otherwise a through object with no Feature array gives
 * a city-level through result with its query info. Otherwise each entry of Feature becomes a
 * PoiNode, built from its road cluster, bounds, detail, bus stops and points by the private
 * helpers.
 */
package com.evrovan.map.mobile.poisearch;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.poisearch.domain.BusStop;
import com.evrovan.map.mobile.poisearch.domain.Detail;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.poisearch.domain.PoiResult;
import com.evrovan.map.mobile.poisearch.domain.PoiResultType;
import com.evrovan.map.mobile.poisearch.domain.PoiType;
import com.evrovan.map.mobile.poisearch.domain.Points;
import com.evrovan.map.mobile.poisearch.domain.QueryInfo;
import com.evrovan.map.mobile.poisearch.domain.RoadCluster;
import com.evrovan.map.mobile.poisearch.domain.Through;
import com.evrovan.map.mobile.poisearch.domain.Traffic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTools {
	public static PoiResult parsePoiResult(String jsonStr) throws JSONException {
		PoiResult result = new PoiResult();
		JSONObject o = new JSONObject(jsonStr);
		JSONObject response = o.optJSONObject("response");
		JSONObject data = response.optJSONObject("Data");
		JSONArray featureArrayObj = data.optJSONArray("Feature");
		JSONObject traffic = response.optJSONObject("traffic");
		JSONObject through = response.optJSONObject("through");
		
		JSONObject termObj = response.optJSONObject("Term");
		if (termObj != null) {
			// Comma-separated terms, so a value "a,b" gives two terms.
			result.terms = termObj.optString("value").split(",");
		}
		
		// Traffic is checked first, so a response carrying both traffic and through with no
		// Feature array yields only the traffic result.
		if (traffic != null&&featureArrayObj==null) {
			// 交通出行
			result.traffic = parseTraffic(traffic);
		} else if(through != null&&featureArrayObj==null) {
			JSONObject infoObj = response.optJSONObject("queryinfo");
			result.city = infoObj.getString("featuredesc");
			result.queryInfo = parseQueryInfo(infoObj);
			result.through = parseThrough(through);
			// The only difference between the two branches is the type: a city of 全国 or an empty
			// city gives TYPE_THROUGH_GO, any other city gives TYPE_THROUGH. Both branches reset
			// the page to 0.
			if(result.city.equals("全国")||result.city.equals("")){
				result.curPage = 0;
				result.what = o.optString("What");
				result.type = PoiResultType.TYPE_THROUGH_GO;
			} else {
				result.curPage = 0;
				
				result.what = o.optString("What");
				result.type = PoiResultType.TYPE_THROUGH;
			}
		} else {
			result.curPage = data.optInt("curpage");
			result.id = data.optString("id");
			result.pageCount = data.optInt("pagecount");
			result.curResult = data.optInt("curresult");
			result.resultCount = data.optInt("resultcount");
			
			// Reached with a null array only when Feature is a single object rather than a list,
			// as in a lookup by id; wrapping it lets the loop below treat both cases alike. Its
			// caption becomes the result's what.
			if (featureArrayObj == null) {
				// 通过id查询,需要把"Feature"包装成JsonArray.
				JSONObject temp = data.optJSONObject("Feature");
				featureArrayObj = new JSONArray();
				featureArrayObj.put(temp);
				result.what = temp.optString("caption");
				result.type = PoiResultType.TYPE_ID;
			} else {
				// 通过关键字、周边等查询
				result.what = o.optString("What");
				result.type = PoiResultType.TYPE_SEARCH;
			}
			
			result.poiList = new ArrayList<PoiNode>();
			
			for (int i = 0; i < featureArrayObj.length(); i++) {
				PoiNode node = new PoiNode();
				
				JSONObject nodeObj = featureArrayObj.getJSONObject(i);
				
				JSONObject rcObj = nodeObj.optJSONObject("RoadCluster");
				if (rcObj != null) {
					String distance = rcObj.optString("distance");
					String section = rcObj.optString("section");
					RoadCluster rc = new RoadCluster();
					rc.setDistance(distance);
					rc.setSection(section);
					node.roadCluster = rc;
				}
				
				JSONObject boundObj = nodeObj.optJSONObject("Bounds");
				if (boundObj != null) {
					node.bound = new Bound();
					node.bound.setMinX(boundObj.optInt("minx"));
					node.bound.setMaxX(boundObj.optInt("maxx"));
					node.bound.setMinY(boundObj.optInt("miny"));
					node.bound.setMaxY(boundObj.optInt("maxy"));
				}
				
				node.id = nodeObj.optString("id");
				node.clustering = nodeObj.optInt("clustering");
				
				String type = nodeObj.optString("type");
				if(type.equals("S")) {
					node.type = PoiType.Spot;
					// A spot's position is the lower-left corner of its bounds, so a spot feature
					// is expected to carry a Bounds object.
					node.geo = new Coordinate(node.bound.getMinX(), node.bound.getMinY());
				} else if (type.equals("L")) {
					node.type = PoiType.Line;
				} else {
					node.type = PoiType.Region;
				}
				
				node.caption = nodeObj.optString("caption");
				// Joins two fields with an underscore: cpid "12" and dataid "345" give "12_345",
				// and missing fields leave empty sides around the underscore.
				node.dataId = nodeObj.optString("cpid") + "_" + nodeObj.optString("dataid");
				node.detail = parseDetail(nodeObj.optJSONObject("Detail"));
				// Bus stops come only from the detail's poidesc, so a feature without Detail has
				// null bus stops.
				node.busStops = node.detail == null ? null : node.detail.getBusStops();
				node.points = parsePoints(nodeObj.optJSONObject("Points"));
				
				result.poiList.add(node);
			}
		}
		return result;
	}

	private static Detail parseDetail(JSONObject detailObj) {
		if (detailObj == null) 
			return null;
		
		Detail detail = new Detail();
		detail.setAddress(detailObj.optString("address"));
		detail.setCategory(detailObj.optString("category"));
		detail.setPhone(detailObj.optString("phone"));
		detail.setSubCategory(detailObj.optString("subcategory"));
		detail.setHref(detailObj.optString("href"));
		
		detail.setBusStops(parsePoiDesc(detailObj.optString("poidesc")));
		return detail;
	}

	/**
	 * Parses entries separated by ";" of the form name:upId,downId. Example: "A:1,2;B:3.I" loses
	 * ".I", then gives A with up 1 and down 2, and B with up 3 and no down id. Empty or null input
	 * gives null rather than an empty array.
	 */
	private static BusStop[] parsePoiDesc(String desc) {
		if (desc == null || desc.length() == 0) 
			return null;
		
		String[] stopInfos = removeSuffix(desc).split(";");
		BusStop[] stops = new BusStop[stopInfos.length];
		
		for (int i = 0; i < stopInfos.length; i++) {
			String stopInfo = stopInfos[i];
			BusStop stop = new BusStop();
			
			// Each entry must contain ':'; with none, indexOf returns -1 and substring throws.
			int index = stopInfo.indexOf(':');
			stop.setBusName(stopInfo.substring(0, index));
			
			String stopIds = stopInfo.substring(index+1);
			index = stopIds.indexOf(",");
			// A comma at position 0 is not treated as a separator, so the whole remainder becomes
			// the up id.
			if(index > 0) {
				stop.setUpStopId(stopIds.substring(0, index));
				stop.setDownStopId(stopIds.substring(index+1));
			} else {
				stop.setUpStopId(stopIds);
			}
			
			stops[i] = stop;
		}
		
		return stops;
	}
	
	/**
	 * Cuts everything from the first ".I", or from the first ".O" when there is no ".I". A match
	 * at position 0 leaves the string unchanged.
	 */
	private static String removeSuffix(String poidesc) {
		int index = poidesc.indexOf(".I");
		if(index < 0) {
			index = poidesc.indexOf(".O");
		}
		
		return index > 0 ? poidesc.substring(0, index) : poidesc;
	}

	private static QueryInfo parseQueryInfo(JSONObject json) {
		if (json == null) 
			return null;
		
		QueryInfo info = new QueryInfo();
		info.setMessage(json.optString("message"));
		info.setType(json.optString("type"));
		info.setWhat(json.optString("what"));
		info.setFeatureDesc(json.optString("featuredesc"));
		info.setFeatureDescType(json.optString("featuredesctype"));
		
		return info;
	}

	private static Through parseThrough(JSONObject json) {
		if (json == null) 
			return null;
		
		Through t = new Through();
		
		t.setCity(json.optString("city"));
		t.setLevel(json.optInt("level"));
		// optString returns an empty string when the key is missing, so no comma is found and the
		// center stays unset. Text like "12.5,30.1" sets center (12.5, 30.1); non-numeric parts
		// make parseFloat throw.
		String centerxy = json.optString("centerxy");
		if (centerxy != null) {
			int idx = centerxy.indexOf(',');
			if(idx > 0) {
				float x = Float.parseFloat(centerxy.substring(0, idx));
				float y = Float.parseFloat(centerxy.substring(idx + 1));
				t.setCenter(new Coordinate(x, y));
			}
		}
		
		return t;
	}

	private static Traffic parseTraffic(JSONObject json) {
		if (json == null) 
			return null;
		
		Traffic traffic = new Traffic();
		// The start and end objects are dereferenced directly and must be present, while bus and
		// nav below are optional.
		traffic.setStart(json.optJSONObject("start").optString("name"));
		traffic.setEnd(json.optJSONObject("end").optString("name"));
		
		JSONObject busObj = json.optJSONObject("bus");
		JSONObject navObj = json.optJSONObject("nav");
		
		if (busObj != null) {
			traffic.setBusCity(busObj.optString("city"));
		}
		
		if (navObj != null) {
			traffic.setNavCity(navObj.optString("city"));
		}
		
		return traffic;
	}
	
	/**
	 * The caller passes the result of optJSONObject without checking it, so each feature must
	 * carry Points. The txt and levels strings are split on "#" into parallel arrays.
	 */
	private static Points parsePoints(JSONObject pointsObj) {
		Points p = new Points();
		p.setPointsList(pointsObj.optString("txt").split("#"));
		p.setLevelList(pointsObj.optString("levels").split("#"));
		p.setType(pointsObj.optString("type"));
		
		return p;
	}
}
