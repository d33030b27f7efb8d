/*
 * Queries a remote bus-information engine over HTTP and turns its JSONP replies into bus domain
 * objects: lines or stations matching a keyword, the stations in a cluster, and the full detail of
 * a line. Each public query builds a GET URL, fetches it through HttpUtils and cuts the JSON
 * object out of the callback wrapper. It then hands that object to a parser that walks the
 * response, resultset, data and feature nodes. A null reply or an HttpException makes a query
 * return null. A JSONException in a parser yields whatever had been filled in before the
 * exception.
 */
package com.evrovan.map.mobile.bus.impl;

import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStation;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.domain.BusStationOnLine;
import com.evrovan.map.mobile.bus.inter.BusStopLineQuery;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, so each query is independent and the instance can be shared.
 */
public class BusStopLineQueryImpl implements BusStopLineQuery{
    /**
     * Returns an error flag and the area name, plus one node per match when there is no error; on
     * a JSONException the nodes added so far are kept.
     */
    private static BusLineStationResult parseBusStop(String jsonStr) {
        BusLineStationResult result = new BusLineStationResult();
        try {
            JSONObject o = new JSONObject(jsonStr);
            JSONObject response = o.optJSONObject("response");
            result.m_area = response.optString("areaname");
            // Only the presence of an Error object is checked; its contents are not read.
            if (response.optJSONObject("Error") != null){
                result.error = true;
            }else{
                result.error = false;
                JSONObject resultSet = response.optJSONObject("resultset");
                result.m_curResult = resultSet.optInt("curresult");
                JSONObject data = resultSet.optJSONObject("data");
                JSONArray feature =data.optJSONArray("feature");
                // A single match comes back as an object instead of an array
                if (feature == null){
                    feature = new JSONArray().put(data.optJSONObject("feature"));
                }
                // The loop runs to the server's curresult count, not the array length, so a count
                // larger than the array makes getJSONObject throw and stops parsing at that point.
                for (int i = 0; i < result.m_curResult; i++){
                    JSONObject item = feature.getJSONObject(i);
                    BusLineStation node = new BusLineStation();
                    node.m_caption = item.optString("caption");
                    // Builds a composite key, e.g. cpid "3" and dataid "12" give "3_12"; optString
                    // yields an empty string for a missing key, so both missing gives "_".
                    node.m_dataid =item.optString("cpid") +"_" + item.optString("dataid");
                    node.m_clustering = item.optString("clustering");
                    node.m_subCategory = item.optString("subcategorytxt");
                    node.m_id = item.optString("id");
                    result.m_nodes.add(node);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public BusLineStationResult queryLineStation(String keyword, String city) {
        // Keyword and city are escaped twice, and ResultOrder==1,30 together with IdType==Line are
        // fixed parts of the request.
        StringBuffer url = new StringBuffer("http://map.evrovan.com/EngineV5/Engine?hidden_MapTool=busex2.BusInfo&hidden_Variant=FeatureDescType==Name,,!!FeatureDesc==" );
        url.append(URLEscape.escapeTwice(keyword)).append(":ALL!!ResultOrder==1,30!!IdType==Line!!City==");
        url.append(URLEscape.escapeTwice(city)).append("&hidden_APPID=YOUR_APP_ID&hidden_DISABLEQDS=true&uvid=YOUR_UVID&cb=parent.IFMS.businfo");
        
        String jsonStr = null;
        try {
            String result = HttpUtils.httpGet(url.toString());
            if (result == null) {
                return null;
            }
            // Strips the callback wrapper by keeping the text from the first "{" to the last "}"
            // inclusive, so "parent.IFMS.businfo({...})" becomes "{...}".
            jsonStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
        
        // Parsing happens outside the try, so only the HTTP call is guarded by the HttpException
        // handler.
        return parseBusStop(jsonStr);
    }

    @Override
     public ArrayList<BusStation> queryStation(String id) {
        // Lists the stations grouped under a cluster id; the id is appended to the URL as given,
        // without escaping.
        StringBuffer url = new StringBuffer();
        url.append("http://lspengine.go2map.com/EngineV5/Engine?hidden_MapTool=busex2.ClusteringList&hidden_Variant=FeatureDescType==UID,,!!FeatureDesc==");
        url.append(id);
        url.append("!!JsonFlag==1&hidden_APPID=YOUR_APP_ID&hidden_DISABLEQDS=true&uvid=YOUR_UVID&cb=SGS.BUSINFO_DETAIL");
        
        String jsonStr;
        try {
            String result = HttpUtils.httpGet(url.toString());
            if (result == null) {
                return null;
            }
            jsonStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        } catch (HttpException e) {
            e.printStackTrace();
            // A failed request returns null, as in queryLineStation and queryLine.
            return null;
        }
        // The list is created after the fetch succeeds, so a parse failure returns an empty or
        // partial list rather than null.
        ArrayList<BusStation> result = new ArrayList<BusStation>();
        try {
            JSONObject o = new JSONObject(jsonStr);
            JSONObject response = o.optJSONObject("response");
            JSONObject data = response.optJSONObject("data");
            JSONArray feature = data.optJSONArray("feature");

            // A single station comes back as an object instead of an array
            if (feature == null){
                JSONObject item = data.optJSONObject("feature");
                BusStation node = new BusStation();
                node.m_caption = item.optString("caption");
                node.m_dataid =item.optString("cpid") +"_" + item.optString("dataid");
                node.m_id = item.optString("id");
                // Points.txt holds "x,y"; e.g. "116.3,39.9" is split into the two floats 116.3 and
                // 39.9 for the Coordinate.
                String temp = item.optJSONObject("Points").optString("txt");
                node.m_coord =new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));
                result.add(node);
            }else{
                // Unlike parseBusStop, this walks the actual array length.
                for (int i = 0; i < feature.length(); i++){
                    JSONObject item = feature.getJSONObject(i);
                    BusStation node = new BusStation();
                    node.m_caption = item.optString("caption");
                    node.m_dataid =item.optString("cpid") +"_" + item.optString("dataid");
                    node.m_id = item.optString("id");
                    String temp = item.optJSONObject("Points").optString("txt");
                    node.m_coord =new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));
                    result.add(node);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
     }
     
     
    /**
     * Fills a BusLine from the line's DetailInfo block and its feature list; both JSONException
     * and NullPointerException from missing nodes are swallowed, so a partially built line is
     * returned.
     */
    private BusLine parseStopLine_Line(String jsonStr) {
        BusLine result  = new BusLine();
        try {
            JSONObject o = new JSONObject(jsonStr);
            JSONObject response = o.optJSONObject("response");
            JSONObject resultset = response.optJSONObject("resultset");
            JSONObject busline = resultset.optJSONObject("busline");
            JSONObject data = busline.optJSONObject("data");
            JSONObject DetailInfo = busline.optJSONObject("DetailInfo");
            JSONArray feature = data.optJSONArray("feature");
            result.m_city = resultset.optString("city");
            JSONObject len = DetailInfo.optJSONObject("linelength");
            // Length, last and first departure times, and fare are each stored with a fixed text
            // label in front of the raw value.
            result.m_len = "总长" + len.optString("value");
            JSONObject endtime = DetailInfo.optJSONObject("endtime");
            result.m_endTime = "末车" + endtime.optString("value");
            JSONObject starttime = DetailInfo.optJSONObject("starttime");
            result.m_startTime = "首车" + starttime.optString("value");
            JSONObject isunitarycarfare = DetailInfo.optJSONObject("isunitarycarfare");
            // The flat-fare field joins the value and the name of the entry directly, with no
            // separator.
            result.m_isunitarycarfare = isunitarycarfare.optString("value") + isunitarycarfare.optString("name");
            JSONObject carfare = DetailInfo.optJSONObject("carfare");
            result.m_carfare = "全程" + carfare.optString("value");
            // The first feature is the line itself, the rest are its stops
            for (int i = 0; i < feature.length(); i++) {
                JSONObject item = feature.getJSONObject(i);
                
                // Only index 0 supplies the line's id, caption and polyline text with its levels
                // string; every later index becomes a stop.
                if (i == 0){
                    result.m_id = item.optString("id");
                    result.m_dataid = item.optString("cpid") + "_" + item.optString("dataid");
                    result.m_caption = item.optString("caption");
                    
                    JSONObject points = item.optJSONObject("Points");
                    result.m_coords = points.optString("txt");
                    result.m_levels = points.optString("levels");
                }else{
                    BusStationOnLine node = new BusStationOnLine();
                    node.m_caption = item.optString("caption");
                    node.m_dataid =item.optString("cpid") +"_" + item.optString("dataid");
                    node.m_id = item.optString("id");
                    String temp = item.optJSONObject("Points").optString("txt");
                    node.m_coord =new Coordinate(Float.valueOf(temp.split(",")[0]), Float.valueOf(temp.split(",")[1]));
                    // The stop order is kept as the raw string from the reply, and stops are added
                    // in array order rather than sorted by it.
                    node.m_stopOrder = item.optString("stoporder");
                    
                    result.m_stops.add(node);
                }
                
            }
        } catch (JSONException | NullPointerException e) {
        }
        return result;
    }
    
    @Override
    public BusLine queryLine(String id) {
        StringBuffer url = new StringBuffer();
        url.append("http://lspengine.go2map.com/EngineV5/Engine?hidden_MapTool=busex2.BusLineClustringList&hidden_Variant=FeatureDescType==UID,,!!BusLineUid==");
        url.append(id).append("!!JsonFlag==1&hidden_APPID=YOUR_APP_ID&hidden_DISABLEQDS=true&uvid=YOUR_UVID&cb=SGS.BUSINFO_DETAIL");
        
        String jsonStr = null;
        try {
            System.out.println(url.toString());
            String result = HttpUtils.httpGet(url.toString());
            if (result == null) {
                return null;
            }
            // Same wrapper stripping as the other queries: first "{" to last "}" inclusive.
            jsonStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
        System.out.println(jsonStr);
        return parseStopLine_Line(jsonStr);
    }

    /**
     * Returns the unwrapped JSON, or null when the reply is null or an HttpException is caught;
     * used only by queryLineByStation.
     */
    private String httpGet(String url) {
        String jsonStr = null;
        try {
            String result = HttpUtils.httpGet(url);
            if (result == null) {
                jsonStr = null;
            } else {
                jsonStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    public BusLine queryLineByStation(String id) {
        StringBuffer url = new StringBuffer();
        url.append("http://lspengine.go2map.com/EngineV5/Engine?hidden_MapTool=busex2.BusStoptoLine&hidden_Variant=BusStopId==");
        // This request carries no APPID or uvid parameters, unlike the other queries.
        url.append(id).append("!!JsonFlag==1&hidden_DISABLEQDS=true&cb=SGS.detail_main_sendrequest");
        String result = httpGet(url.toString());
        BusLine line;
        if(result == null){
            line = null;
        }else{
            // The helper has already trimmed the text to start with "{" and end with "}", so this
            // substring returns it unchanged.
            String jsonStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
            line = parseStopLine_Line(jsonStr);
        }

        // Null here means the fetch failed; a parse failure instead returns a BusLine with missing
        // fields.
        return line;
    }
}
