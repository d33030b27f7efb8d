/*
 * Turns JSON response strings from bus queries into domain objects: route schemes, one scheme's
 * detail with its transfer legs, line-station search hits, a single line with its stops, station
 * lists and nearby stations. Each public method parses its own input and shares no state with the
 * others. parseBusSchemeDetail hands node and transfer parsing to two private helpers.
 * parseSchemeIdListInfo instead works on a BusSchemeItem already built by parseBusSchemeResult and
 * joins ids from its lines. Lookups through get* throw JSONException when a key is absent, while
 * opt* lookups fall back to empty or zero defaults.
 */
package com.evrovan.map.mobile.bus;

import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStation;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusScheme;
import com.evrovan.map.mobile.bus.domain.BusSchemeItem;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetailTransfer;
import com.evrovan.map.mobile.bus.domain.BusSchemeResult;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.domain.BusStationOnLine;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.ioc.utils.StringUtils;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 翻译器
 *
 */
public class BusParseTools {
	
	/**
	 * 公交的查询结果
	 * @param result
	 * @return BusSchemeResult
	 * @throws JSONException
	 */
	public static BusSchemeResult parseBusSchemeResult(String result) throws JSONException {
		// The result has either interimResult or schema filled, depending on the response type;
		// for any other type both stay unset and an empty result is returned.
		BusSchemeResult busResult = new BusSchemeResult();
		JSONObject json_response = new JSONObject(result).optJSONObject("response");
		String type = json_response.optString("type");
		// toUpperCase makes the match case-insensitive, so "middle" also takes this branch; a
		// missing type reads as "" and matches neither branch.
		if(type.toUpperCase().equals("MIDDLE")){//MIDDLE
			// Needs at least two resultset entries: index 0 becomes the interim start and index 1
			// the interim end. With fewer, getJSONObject throws JSONException.
			JSONArray json_resultset = json_response.getJSONObject("recommends").optJSONArray("resultset");
			InterimResult interimResult = new InterimResult();
			interimResult.start=CommenParseTools.parseInterimItem(json_resultset.getJSONObject(0));
			interimResult.end=CommenParseTools.parseInterimItem(json_resultset.getJSONObject(1));				
			busResult.interimResult=interimResult;
		}else if(type.toUpperCase().equals("FINAL")){//FINAL
			// Each routing field read with get* is required and throws when absent or of the wrong
			// type; only maxdist uses optInt and falls back to 0.
			JSONObject json_routing = json_response.getJSONObject("routing");
			BusScheme schema = new BusScheme();
			schema.st = json_routing.getString("st");
			schema.et = json_routing.getString("et");
			schema.startType = json_routing.getString("starttype");
			schema.endType = json_routing.getString("endtype");
			schema.sx = json_routing.getDouble("sx");
			schema.sy = json_routing.getDouble("sy");
			schema.ex = json_routing.getDouble("ex");
			schema.ey = json_routing.getDouble("ey");
			schema.maxDist = json_routing.optInt("maxdist");
			schema.count = json_routing.getInt("count");
			schema.tactic = json_routing.getInt("tactic");
			schema.swLimit = json_routing.getInt("swlimit");
			schema.startStopUid = json_routing.getString("startstopuid");
			schema.endStopUid = json_routing.getString("endstopuid");
			schema.city = json_routing.getString("city");
			schema.startUid = json_routing.getString("startuid");
			schema.endUid = json_routing.getString("enduid");
			
			JSONArray json_group = json_routing.getJSONArray("group");
			
			// Each group entry becomes one BusSchemeItem, and each item's id is its position in
			// the array, so ids run 0, 1, 2 in response order.
			for(int i = 0;i < json_group.length() ; i++){
				BusSchemeItem schemeItem = new BusSchemeItem();
				JSONObject jsonItem = json_group.getJSONObject(i);
				schemeItem.time = jsonItem.getInt("time");
				schemeItem.subTime = jsonItem.getInt("subtime");
				schemeItem.noOfTrans = jsonItem.getInt("nooftrans");
				schemeItem.walkDist = jsonItem.getInt("walkdist");
				schemeItem.fare = jsonItem.getInt("fare");
				schemeItem.toEndDist = jsonItem.getInt("toenddist");
				schemeItem.dist = jsonItem.getInt("dist");
				
				JSONArray json_lines = jsonItem.getJSONArray("line");
				// Each line entry's dets and linenames strings build one Det;
				// parseSchemeIdListInfo later reads dets[0] from these.
				for(int j = 0 ; j < json_lines.length() ; j++) {
					JSONObject jsonDeb = json_lines.getJSONObject(j);
					BusSchemeItem.Det mDet = new BusSchemeItem.Det(jsonDeb.getString("dets"), jsonDeb.getString("linenames"));
					schemeItem.lines.add(mDet);
				}
				// The item is added only after all of its fields and lines are read, so an
				// exception partway through aborts the whole parse without a half-filled item.
				schemeItem.id = i;
				schema.group.add(schemeItem);
			}
			busResult.schema = schema;
		}
		return busResult;
	}
	
	/**
	 * Numeric fields arrive as strings and go through parseDouble or parseInt, so a non-numeric
	 * value throws NumberFormatException rather than JSONException.
	 */
	public static BusSchemeItemDetail parseBusSchemeDetail(String jsonString) throws JSONException{
		JSONObject jo = new JSONObject(jsonString);
		JSONObject jsonResponse = jo.optJSONObject("response");
		BusSchemeItemDetail detail = new BusSchemeItemDetail();
			detail.start = parseBusSchemeDetailNode(jsonResponse.getJSONObject("start"));
			detail.end = parseBusSchemeDetailNode(jsonResponse.getJSONObject("end"));
			detail.fare = Double.parseDouble(jsonResponse.getString("fare"));
			// After subtracting one, e.g. "3" becomes 2, the value lines up with the 0-based
			// BusSchemeItem.id set in parseBusSchemeResult.
			detail.groupId = Integer.parseInt(jsonResponse.getString("groupid")) - 1; //转为从0开始的下标
			JSONArray transfers = jsonResponse.getJSONArray("transferinfo");
			// iIndex advances in step with i, so each transfer's idx equals its position in
			// transferinfo.
			int iIndex = 0;
			for(int i = 0; i < transfers.length(); i++){
				BusSchemeItemDetailTransfer tf = parseBusSchemeTransfor((JSONObject) transfers.get(i));
				tf.idx = iIndex++;
				detail.transferinfo.add(tf);
			}
		return detail;
	}
	
	/**
	 * walkdist, x and y are read as strings and parsed to double; name is copied as given.
	 */
	private static BusSchemeItemDetail.Node parseBusSchemeDetailNode(JSONObject jo) throws NumberFormatException, JSONException{
		BusSchemeItemDetail.Node n = new BusSchemeItemDetail.Node();
		n.walkDist = Double.parseDouble(jo.getString("walkdist"));
		n.x = Double.parseDouble(jo.getString("x"));
		n.y = Double.parseDouble(jo.getString("y"));
		n.name = jo.getString("name");
		return n;
	}
	
	private static BusSchemeItemDetailTransfer parseBusSchemeTransfor(JSONObject jo) throws JSONException{
		BusSchemeItemDetailTransfer t = new BusSchemeItemDetailTransfer();
		t.lineName = jo.getString("linename");
		t.uniqueId = jo.getString("uniqueid");
		// subwayoutxy stays null when the field is an empty string. Otherwise it must be "x,y",
		// e.g. "1.5,2.5" gives Coordinate(1.5f, 2.5f, 0).
		t.subwayoutxy = null;
		// getString throws if the key is absent, so the key must be present even when it holds no
		// coordinate.
		if(!jo.getString("subwayoutxy").equals("")){
			String[] subwayoutxyStr = jo.getString("subwayoutxy").split(",");
			t.subwayoutxy = new Coordinate(Float.parseFloat(subwayoutxyStr[0]), Float.parseFloat(subwayoutxyStr[1]), 0.0f);
		}
		t.lineType = Integer.parseInt(jo.getString("linetype"));
		t.upName = jo.getString("upname");
		t.lineId = Integer.parseInt(jo.getString("lineid"));
		t.walkDist = Integer.parseInt(jo.getString("walkdist"));
		t.downFid = Integer.parseInt(jo.getString("downfid"));
		t.passStopNum = Integer.parseInt(jo.getString("passstopnum"));
		t.subwayin = jo.getString("subwayin");
		t.endstopseq = Integer.parseInt(jo.getString("endstopseq"));
		t.time = Integer.parseInt(jo.getString("time"));
		t.downName= jo.getString("downname");
		t.startStopSeq = Integer.parseInt(jo.getString("startstopseq"));
		t.lineFid = Integer.parseInt(jo.getString("linefid"));
		t.upFid = Integer.parseInt(jo.getString("upfid"));
		t.upX = Double.parseDouble(jo.getString("upx"));
		t.upY = Double.parseDouble(jo.getString("upy"));
		t.subwayout = jo.getString("subwayout");
		// The points object supplies both the point text passed to setPoints and its levels
		// string.
		t.setPoints(jo.getJSONObject("points").getString("txt"));
		t.levels = jo.getJSONObject("points").getString("levels");
		t.downX = Double.parseDouble(jo.getString("downx"));
		t.downY = Double.parseDouble(jo.getString("downy"));
		// The same empty-string rule as subwayoutxy: null unless the field holds "x,y".
		t.subwayinxy = null;
		if(!jo.getString("subwayinxy").equals("")){
			String[] subwayinxyStr = jo.getString("subwayinxy").split(",");
			t.subwayinxy = new Coordinate(Float.parseFloat(subwayinxyStr[0]), Float.parseFloat(subwayinxyStr[1]), 0.0f);
		}
		t.dist = Double.parseDouble(jo.getString("dist"));
		return t;
	}
	
		/**
		 * The loop count comes from curresult, not from the feature array length. If curresult
		 * exceeds the array, getJSONObject throws JSONException; if it is smaller, the remaining
		 * features are ignored.
		 */
		public static BusLineStationResult parseBusLineStationResult(String result) throws JSONException {
		BusLineStationResult busResult = new BusLineStationResult();
		JSONObject json_response = new JSONObject(result).optJSONObject("response");
		busResult.m_area = json_response.optString("areaname");
		JSONObject json_resultset = json_response.optJSONObject("resultset");
		busResult.m_curResult = json_resultset.optInt("curresult");
		JSONObject json_data = json_resultset.optJSONObject("data");
		JSONArray json_feature = json_data.optJSONArray("feature");
		JSONObject json_node = null;
		BusLineStation line = null;
		for (int i = 0; i < busResult.m_curResult; i++) {
			json_node = json_feature.getJSONObject(i);
			line = new BusLineStation();
			line.m_caption = json_node.optString("caption");
			// Combined key, e.g. cpid "7" and dataid "42" give "7_42"; a missing cpid reads as ""
			// through optString and gives "_42".
			line.m_dataid = json_node.optString("cpid") + "_" + json_node.optString("dataid");
			line.m_clustering = json_node.optString("clustering");
			line.m_subCategory = json_node.optString("subcategorytxt");
			line.m_id = json_node.optString("id");
			busResult.m_nodes.add(line);
		}
		return busResult;
	}
	
	public static BusLine parseBusLine(String result) throws JSONException {
		BusLine busLineResult = new BusLine();
		JSONObject json_response = new JSONObject(result).optJSONObject("response");
		JSONObject json_resultset = json_response.optJSONObject("resultset");
		JSONObject json_busline = json_resultset.optJSONObject("busline");	
		JSONObject json_data = json_busline.optJSONObject("data");
		JSONObject json_DetailInfo = json_busline.optJSONObject("DetailInfo");
		JSONArray json_feature = json_data.optJSONArray("feature");	
		JSONObject json_linelength = json_DetailInfo.optJSONObject("linelength");
		// Each text field is a Chinese label followed by the raw value; a missing value leaves
		// only the label.
		busLineResult.m_len = "总长"+json_linelength.optString("value");
		JSONObject json_endtime = json_DetailInfo.optJSONObject("endtime");
		busLineResult.m_endTime = "末车"+json_endtime.optString("value");
		JSONObject json_starttime = json_DetailInfo.optJSONObject("starttime");
		busLineResult.m_startTime = "首车"+json_starttime.optString("value");
		JSONObject json_isunitarycarfare = json_DetailInfo.optJSONObject("isunitarycarfare");
		// The value and name are joined with no separator.
		busLineResult.m_isunitarycarfare = json_isunitarycarfare.optString("value")+json_isunitarycarfare.optString("name");
		JSONObject json_carfare = json_DetailInfo.optJSONObject("carfare");
		busLineResult.m_carfare = "全程"+json_carfare.optString("value");
		JSONObject json_node = null;
		BusStationOnLine bsl = null;
		for (int i = 0; i < json_feature.length(); i++) {
			json_node = json_feature.getJSONObject(i);
			// The first feature describes the line itself (id, key, caption, polyline coords and
			// levels) and is skipped for m_stops; each later feature is one stop.
			if (i == 0) {
				busLineResult.m_id = json_node.optString("id");
				busLineResult.m_dataid = json_node.optString("cpid") + "_" + json_node.optString("dataid");
				busLineResult.m_caption = json_node.optString("caption");
				JSONObject json_Points=json_node.optJSONObject("Points");
				busLineResult.m_coords=json_Points.optString("txt");
				busLineResult.m_levels = json_Points.optString("levels");
				continue;
			}
			bsl = new BusStationOnLine();
			bsl.m_caption = json_node.optString("caption");
			bsl.m_dataid = json_node.optString("cpid") + "_" + json_node.optString("dataid");
			bsl.m_id = json_node.optString("id");
			
			JSONObject json_Points = json_node.optJSONObject("Points");
			String temp = json_Points.optString("txt");
			// Points txt must be "x,y", e.g. "1.5,2.5" gives Coordinate(1.5f, 2.5f); a value
			// without a comma throws ArrayIndexOutOfBoundsException.
			bsl.m_coord = new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));

			// The stop order is kept as a string, exactly as received.
			bsl.m_stopOrder = json_node.optString("stoporder");
			busLineResult.m_stops.add(bsl);
		}
		return busLineResult;
	}

	public static ArrayList<BusStation> parseStations(String result) throws JSONException {
		ArrayList<BusStation> busStation=new ArrayList<BusStation>();
		JSONObject json_response = new JSONObject(result).optJSONObject("response");
		JSONObject json_data = json_response.optJSONObject("data");
		JSONArray json_feature = json_data.optJSONArray("feature");
		JSONObject json_node = null;
		// feature may be a lone object instead of an array. optJSONArray returns null then, so the
		// object is read directly and the list holds one station.
		if(json_feature==null){
			json_node = json_data.optJSONObject("feature");
			BusStation bs = new BusStation();
			bs.m_caption = json_node.optString("caption");
			bs.m_dataid = json_node.optString("cpid") + "_" + json_node.optString("dataid");
			bs.m_id = json_node.optString("id");
			
			JSONObject json_Points = json_node.optJSONObject("Points");
			String temp = json_Points.optString("txt");
			bs.m_coord = new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));
			busStation.add(bs);
		}else{
			// Array form: one station per feature, in array order, each built like the
			// single-object case.
			for (int i = 0; i < json_feature.length(); i++) {
				json_node = json_feature.getJSONObject(i);
				BusStation bs = new BusStation();
				bs.m_caption = json_node.optString("caption");
				bs.m_dataid = json_node.optString("cpid") + "_" + json_node.optString("dataid");
				bs.m_id = json_node.optString("id");
				
				JSONObject json_Points = json_node.optJSONObject("Points");
				String temp = json_Points.optString("txt");
				bs.m_coord = new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));
				busStation.add(bs);
			}
		}
		return busStation;
	}
	
	public static ArrayList<AroundBusStation> parseAroundBusStations(String jsonString) throws JSONException {
		ArrayList<AroundBusStation> busStationlist = new ArrayList<AroundBusStation>();
		JSONObject jsonObj = new JSONObject(jsonString);
		String busPositionsStr = jsonObj.optString("busPosition");
		String busStationStr = jsonObj.optString("busStation");
		// busPosition is split on ";" and busStation on ",". Stations are built only when both
		// give the same count, e.g. "p;q" with "L1,L2" gives two entries named L1 and L2. Only
		// lineName is filled; positions serve just for the count check. An empty string splits to
		// one empty element, so "" with "L1" still yields one station.
		if(!StringUtils.isEmpty(busPositionsStr) || !StringUtils.isEmpty(busStationStr)){
			String[] busPositions = busPositionsStr.split(";");
			String[] busStations = busStationStr.split(",");
			if(busPositions.length == busStations.length){
				for(int i = 0; i < busPositions.length ; i++){
					AroundBusStation busStation = new AroundBusStation();
					busStation.lineName = busStations[i];
					busStationlist.add(busStation);
				}
			}
		}
		// The list is empty when both strings are empty or their counts differ.
		return busStationlist;
	}
	
	/**
	 * Joins dets[0] of each line in order with ":" between them, e.g. three lines give "a:b:c"; an
	 * item with no lines gives "".
	 */
	public static String parseSchemeIdListInfo(BusSchemeItem busSchemeItem) {
		StringBuffer idList = new StringBuffer();
		for( int i = 0; i < busSchemeItem.lines.size();i++){
			if( i > 0){
				idList.append(":");
			}
			BusSchemeItem.Det det = busSchemeItem.lines.get(i);
			idList.append(det.dets[0]);
		}
		return idList.toString();
	}
}
