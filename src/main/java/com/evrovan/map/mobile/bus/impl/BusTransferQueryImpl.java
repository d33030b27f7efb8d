/*
 * Runs bus transfer lookups against a remote transit engine over HTTP GET and fills a
 * caller-supplied BusTransferResult from the JSON that comes back. queryScheme sends a route
 * request, and resolveResult reads the reply's hidden_MapTool value to choose between parsing
 * candidate start/end places (type MIDDLE) or a full BusScheme of route groups (type FINAL).
 * queryDetail then builds a detail URL from that stored scheme and attaches the parsed
 * BusSchemeItemDetail to one group, so it needs a FINAL scheme already in the same result object.
 * Parse failures land in result.errorMsg rather than propagating.
 */
package com.evrovan.map.mobile.bus.impl;

import com.evrovan.map.mobile.bus.domain.BusScheme;
import com.evrovan.map.mobile.bus.domain.BusSchemeItem;
import com.evrovan.map.mobile.bus.domain.BusSchemeItem.Det;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail.Node;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetailTransfer;
import com.evrovan.map.mobile.bus.domain.BusTransferResult;
import com.evrovan.map.mobile.bus.domain.BusTransferSchemeRequest;
import com.evrovan.map.mobile.bus.inter.BusTransferQuery;
import com.evrovan.map.mobile.domain.interim.InterimFeature;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTransferQueryImpl implements BusTransferQuery
{
	/**
	 * Both constants are matched against the reply's top-level hidden_MapTool value to decide
	 * which response layout to parse; TRANSFER_DETAIL is also sent as the tool name in the detail
	 * request.
	 */
	public static final String TRANSFER_SCHEME = "busex2.QueryBusTransfer";
	public static final String TRANSFER_DETAIL = "busex2.BusQueryDetails";
	
	
	/**
	 * Maps the server's numeric error id to a user-facing message; codes 201 to 209 have their own
	 * text, and any other id, including 0 from optInt when the Error object has no id, gets the
	 * generic message.
	 */
	private String parseError(int errorId)
	{
		String errorStr = "抱歉, 出错了！"; 
   		switch (errorId) {
			case 201:
				errorStr = "抱歉, 当前城市中，在起点附近无法找到上车车站！";
    			break;
			case 202:
				errorStr = "抱歉, 当前城市中，在终点附近无法找到上车车站！";
    			break;
			case 203:
				errorStr = "抱歉, 在起终点之间无法找到可行线路！";
    			break;
			case 204:
				errorStr = "抱歉，没有在您所指定的最大步行距离内找到合适的路线！";
    			break;
			case 205:
				errorStr = "抱歉, 所在城市不支持公交换乘！";
    			break;
			case 206:
				errorStr = "抱歉，您查询的起终点距离过近，步行即可！";
    			break;
			case 207:
				errorStr = "抱歉，未找到您输入的起点相关信息，请尝试更换起点查询词！";
    			break;
			case 208:
				errorStr = "抱歉，未找到您输入的终点相关信息，请尝试更换终点查询词！";
    			break;
			case 209:
				errorStr = "抱歉，服务器链接失败，请稍候查询！";
    			break;
			default:
    			break;
    	}
    	
    	return errorStr;
	}
	
	/**
	 * Reads one route group; the numeric fields use getInt, so a missing or non-numeric one throws
	 * JSONException, which resolveResult catches.
	 */
	private BusSchemeItem resolveRoutingItem(JSONObject jsonItem) throws JSONException {
		BusSchemeItem item = new BusSchemeItem();
		
		item.time = jsonItem.getInt("time");
		item.subTime = jsonItem.getInt("subtime");
		item.noOfTrans = jsonItem.getInt("nooftrans");
		item.walkDist = jsonItem.getInt("walkdist");
		item.fare = jsonItem.getInt("fare");
		item.toEndDist = jsonItem.getInt("toenddist");
		item.dist = jsonItem.getInt("dist");
		
		JSONArray lines = jsonItem.getJSONArray("line");
		
		// Each entry of the "line" array becomes one Det in order, built from its dets and
		// linenames strings.
		for (int i = 0; i < lines.length(); i++) {
			JSONObject jsonDeb = lines.getJSONObject(i);
			
			BusSchemeItem.Det d = new BusSchemeItem.Det(jsonDeb.getString("dets"), jsonDeb.getString("linenames"));			
			item.lines.add(d);
		}
			
		return item;
	}
	
	/**
	 * Every text field uses optString, so an absent key yields an empty string instead of an
	 * exception; a missing x or y gives NaN from optDouble, which the float cast keeps as NaN.
	 */
	private static InterimFeature parseInterimFeature(JSONObject json) throws JSONException {
		InterimFeature interimFeature = new InterimFeature();
		interimFeature.uid = json.optString("uid");
		interimFeature.dataId = json.optString("dataid");
		interimFeature.name = json.optString("name");
		interimFeature.phone = json.optString("phone");
		interimFeature.address = json.optString("address");
		interimFeature.city = json.optString("city");
		interimFeature.subCategoryTxt = json.optString("subcategorytxt");
		interimFeature.category = json.optString("category");
		interimFeature.layerId = json.optString("layerid");
		interimFeature.county = json.optString("county");
		interimFeature.province = json.optString("province");
		interimFeature.poiDesc = json.optString("poidesc");
		interimFeature.geo = new Coordinate(
				(float) json.optDouble("x"),
				(float) json.optDouble("y"));
		return interimFeature;
	}
	
	
	/**
	 * Parses one candidate list for an ambiguous start or end point, including its paging
	 * counters.
	 */
	private static InterimItem parseInterimItem(JSONObject json) throws JSONException {
		InterimItem interimItem = new InterimItem();
		interimItem.id = json.optString("id");
		interimItem.term = json.optString("term");
		interimItem.keyword = json.optString("keyword");
		interimItem.cityName = json.optString("cityname");
		// An empty city name is replaced with a fixed display label.
		if(interimItem.cityName.equals(""))interimItem.cityName="当前城市";
		interimItem.curResult = json.optInt("curresult");
		interimItem.resultCount = json.optInt("resultcount");
		interimItem.curPage = json.optInt("curpage");
		interimItem.pageCount = json.optInt("pagecount");

		JSONArray featureArray = json.optJSONArray("result");
		// features is only assigned when the result array exists and is non-empty, so callers see
		// it unset otherwise.
		if (featureArray != null && featureArray.length() > 0) {
			interimItem.features = new ArrayList<InterimFeature>();
			for (int i = 0; i < featureArray.length(); i++) {
				JSONObject featureObj = featureArray.optJSONObject(i);
				InterimFeature feature = parseInterimFeature(featureObj);
				if (feature != null) {
					interimItem.features.add(feature);
				}
			}
		}
		return interimItem;
	}	
	
	/**
	 * The result is false only when there is no response text, no JSON object in it, or the server
	 * reports an Error. A JSONException or NumberFormatException still returns true, with the
	 * exception text in errorMsg.
	 */
	private boolean resolveResult(BusTransferResult result, String resultString)
	{
		boolean success = true;
		if (resultString == null) {
			success = false;
		}
		else
		{
			// keep only the JSON object, dropping anything around it
			int begin = resultString.indexOf("{");
			int end = resultString.lastIndexOf("}");
			// With no '{', or a last '}' before the first '{', nothing parseable exists and false
			// is returned without touching result.
			if (begin < 0 || end < begin) {
				return false;
			}
			String s = resultString.substring(begin, end + 1);
			
			try
			{							
				JSONObject json = new JSONObject(s);
									
				JSONObject response = json.optJSONObject("response");
				// An Error object takes precedence over any payload; the translated message is
				// stored and false returned.
				if (response.has("Error"))
				{
					result.errorMsg = parseError(response.getJSONObject("Error").optInt("id"));
					return false;
				}
				
				String mapTool = json.optString("hidden_MapTool");
				if (mapTool != null && mapTool.equals(TRANSFER_SCHEME)) {
					result.type = response.optString("type");
					// A MIDDLE reply means the places were ambiguous: resultset entry 0 holds the
					// start candidates and entry 1 the end candidates.
					if (result.type.equals("MIDDLE")) {
						JSONArray rs = response.getJSONObject("recommends").optJSONArray("resultset");
						result.interimStart = parseInterimItem(rs.getJSONObject(0));
						result.interimEnd = parseInterimItem(rs.getJSONObject(1));
					}
					else if (result.type.equals("FINAL")) {
						JSONObject jsonRout = response.getJSONObject("routing");
						
						BusScheme schema = new BusScheme();
						schema.st = jsonRout.getString("st");
						schema.et = jsonRout.getString("et");
						schema.startType = jsonRout.getString("starttype");
						schema.endType = jsonRout.getString("endtype");
						schema.sx = jsonRout.getDouble("sx");
						schema.sy = jsonRout.getDouble("sy");
						schema.ex = jsonRout.getDouble("ex");
						schema.ey = jsonRout.getDouble("ey");
						schema.maxDist = jsonRout.optInt("maxdist");
						schema.count = jsonRout.getInt("count");
						schema.tactic = jsonRout.getInt("tactic");
						schema.swLimit = jsonRout.getInt("swlimit");
						schema.startStopUid = jsonRout.getString("startstopuid");
						schema.endStopUid = jsonRout.getString("endstopuid");
						schema.city = jsonRout.getString("city");
						schema.startUid = jsonRout.getString("startuid");
						schema.endUid = jsonRout.getString("enduid");
						
						JSONArray jsonGroup = jsonRout.getJSONArray("group");
						// Each group's id is its array index, which is the 0-based groupId later
						// used by generateDetailRequestURL and by the detail lookup below.
						for (int i = 0; i < jsonGroup.length(); i++) {
							BusSchemeItem item = resolveRoutingItem(jsonGroup.getJSONObject(i));
							item.id = i;
							schema.group.add(item);
						}
						result.schema = schema;
					}
				}
				else if (mapTool != null && mapTool.equals(TRANSFER_DETAIL)) {
					// Relies on result.schema from an earlier FINAL reply: its end name labels the
					// detail's end node, and the detail is stored on the group whose index the
					// server returned.
					BusSchemeItemDetail detail = resolveDetail(response, result.schema.et);
					result.schema.group.get(detail.groupId).detail = detail;
				}
				
			}
			catch (JSONException e)
			{
				result.errorMsg = e.toString();
				e.printStackTrace();
			}
			catch (NumberFormatException e)
			{
				result.errorMsg = e.toString();
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public boolean queryScheme(BusTransferResult result, BusTransferSchemeRequest query) {

		String queryResult = null;
		try {
			// An HttpException leaves queryResult null, which resolveResult turns into a false
			// result.
			queryResult = HttpUtils.httpGet(query.toString());
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return resolveResult(result, queryResult);
	}
	
	/**
	 * The engine sends these numbers as strings, so each is parsed explicitly; a non-numeric value
	 * throws NumberFormatException, handled by resolveResult.
	 */
	private Node resolveDetailNode(JSONObject jsonStart) throws NumberFormatException, JSONException {
		Node n = new Node();
		n.walkDist = Double.parseDouble(jsonStart.getString("walkdist"));
		n.x = Double.parseDouble(jsonStart.getString("x"));
		n.y = Double.parseDouble(jsonStart.getString("y"));
		n.name = jsonStart.getString("name");
		return n;
	}
	
	/**
	 * Converts one ride leg; like resolveDetailNode, numeric values arrive as strings and are
	 * parsed here.
	 */
	private BusSchemeItemDetailTransfer resolveTransfor(JSONObject jsonTransfor) throws JSONException {
		BusSchemeItemDetailTransfer t = new BusSchemeItemDetailTransfer();
		
		t.lineName = jsonTransfor.getString("linename");
		t.uniqueId = jsonTransfor.getString("uniqueid");
		t.subwayoutxy = null;
		// subwayoutxy is either empty, leaving the coordinate null, or "x,y"; for example
		// "12.5,30.25" becomes Coordinate(12.5f, 30.25f, 0).
		if(!jsonTransfor.getString("subwayoutxy").equals("")){
			String[] xy = jsonTransfor.getString("subwayoutxy").split(",");
			t.subwayoutxy = new Coordinate(Float.parseFloat(xy[0]),Float.parseFloat(xy[1]),0);
		}
		t.lineType = Integer.parseInt(jsonTransfor.getString("linetype"));
		t.upName = jsonTransfor.getString("upname");
		t.lineId = Integer.parseInt(jsonTransfor.getString("lineid"));
		t.walkDist = Integer.parseInt(jsonTransfor.getString("walkdist"));
		t.downFid = Integer.parseInt(jsonTransfor.getString("downfid"));
		t.passStopNum = Integer.parseInt(jsonTransfor.getString("passstopnum"));
		t.subwayin = jsonTransfor.getString("subwayin");
		t.endstopseq = Integer.parseInt(jsonTransfor.getString("endstopseq"));
		t.time = Integer.parseInt(jsonTransfor.getString("time"));
		t.downName = jsonTransfor.getString("downname");
		t.startStopSeq = Integer.parseInt(jsonTransfor.getString("startstopseq"));
		t.lineFid = Integer.parseInt(jsonTransfor.getString("linefid"));
		t.upFid = Integer.parseInt(jsonTransfor.getString("upfid"));
		t.upX = Double.parseDouble(jsonTransfor.getString("upx"));
		t.upY = Double.parseDouble(jsonTransfor.getString("upy"));
		t.subwayout = jsonTransfor.getString("subwayout");
		// The points object supplies the leg's shape text through setPoints and its levels string,
		// which is kept as received.
		t.setPoints(jsonTransfor.getJSONObject("points").getString("txt"));
		t.levels = jsonTransfor.getJSONObject("points").getString("levels");
		t.downX = Double.parseDouble(jsonTransfor.getString("downx"));
		t.downY = Double.parseDouble(jsonTransfor.getString("downy"));
		t.subwayinxy = null;
		if(!jsonTransfor.getString("subwayinxy").equals("")){
			String[] xy = jsonTransfor.getString("subwayinxy").split(",");
			t.subwayinxy = new Coordinate(Float.parseFloat(xy[0]),Float.parseFloat(xy[1]),0);
		}
		t.dist = Double.parseDouble(jsonTransfor.getString("dist"));
		
		return t;
	}
	
	private BusSchemeItemDetail resolveDetail(JSONObject json, String endName) throws JSONException
	{	
		BusSchemeItemDetail d = new BusSchemeItemDetail();
		
		d.start = resolveDetailNode(json.getJSONObject("start"));
		d.end = resolveDetailNode(json.getJSONObject("end"));
		// The server's end node name is overwritten with the scheme's end text passed in by the
		// caller.
		d.end.name = endName;
		d.fare = Double.parseDouble(json.getString("fare"));
		// Server group ids start at 1 while schema.group is 0-based, so "3" becomes index 2.
		d.groupId = Integer.parseInt(json.getString("groupid")) - 1; //＝＝from 1

		JSONArray trans = json.getJSONArray("transferinfo");
		// j numbers every segment in display order, including the walking segments synthesized
		// around the rides.
		int j = 0;
		for (int i = 0; i < trans.length(); i++) {
			JSONObject t = (JSONObject) trans.get(i);
			BusSchemeItemDetailTransfer tf;
			// When the first ride has a non-zero walk distance, a type 1 walking segment from the
			// trip start to that ride's boarding point is inserted before it.
			if(i == 0 && t.getString("walkdist") != null && !t.getString("walkdist").equals("0")){
				String upName = t.getString("upname");
				Node end = new Node();
				end.x = Double.parseDouble(t.getString("upx"));
				end.y = Double.parseDouble(t.getString("upy"));
				tf = new BusSchemeItemDetailTransfer(1,d.start.name,d.start,upName, end, t.getString("walkdist"));	
				tf.idx = j;
				j++;
				d.transferinfo.add(tf);
			}
			tf = resolveTransfor(t);
			tf.idx = j;
			j++;
			
			d.transferinfo.add(tf);
			// After the last ride, a positive end walk distance adds a type 2 walking segment from
			// the alighting point to the trip end; with two rides and both walks, idx runs 0 walk,
			// 1 ride, 2 ride, 3 walk.
			if(i == trans.length() - 1 && d.end.walkDist > 0.0){
				String downName = t.getString("downname");
				Node start = new Node();
				start.x = Double.parseDouble(t.getString("downx"));
				start.y = Double.parseDouble(t.getString("downy"));
				BusSchemeItemDetailTransfer tf1 = new BusSchemeItemDetailTransfer(2,downName,start,d.end.name,d.end,json.getJSONObject("end").getString("walkdist"));
				tf1.idx = j;
				j++;
				d.transferinfo.add(tf1);
			}
		}
		
		return d;
	}
	
	/**
	 * groupId is the 0-based index into result.schema.group and is sent as groupId + 1 to match
	 * the server's 1-based ids; variant parameters are joined with "!!" and use "==" between name
	 * and value.
	 */
	private String generateDetailRequestURL(BusTransferResult result, String city, int groupId) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://engine.transit.example/EngineV5/Engine?hidden_MapTool=")
			.append(TRANSFER_DETAIL)
			.append("&hidden_Variant=")
			.append("city==").append(URLEscape.escapeTwice(city)).append("!!")
			.append("groupid==").append(groupId + 1).append("!!")
			.append("idlist==");
		
		BusSchemeItem item = result.schema.group.get(groupId);
		
		// idlist joins the first dets entry of each line in the group with ':', so lines whose
		// first entries are a and b give "a:b".
		Iterator<Det> iter = item.lines.iterator();
		boolean isFirst = true;
		while (iter.hasNext()) {
			if (isFirst) {
				isFirst = false;
			}
			else {
				sb.append(":");
			}
			
			Det d = iter.next();
			sb.append(d.dets[0]);
		}

		// Start and end coordinates come from the stored scheme, so the detail request reuses the
		// points from the scheme query.
		sb.append("!!startxy==").append(result.schema.sx).append(",").append(result.schema.sy).append("!!")
			.append("endxy==").append(result.schema.ex).append(",").append(result.schema.ey).append("!!")
			.append("subtime==").append(item.subTime);
		
		return sb.toString();
	}

	@Override
	public boolean queryDetail(BusTransferResult result, String city, int groupId) {
		
		// Throws if no FINAL scheme has been parsed into result yet or groupId is out of range,
		// since the URL is built from result.schema.
		String request = generateDetailRequestURL(result, city, groupId);
		String stringResult = null;
		try {
			stringResult = HttpUtils.httpGet(request);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return resolveResult(result, stringResult);
	}
}
