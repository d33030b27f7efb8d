/*
 * Turns JSON strings into domain objects, and measures or shortens text for layout with a Paint
 * set to a given size. Most parsers build a JSONObject, walk a fixed key path and read fields with
 * the opt methods, so absent keys give empty strings, zero or NaN rather than exceptions. Several
 * return null when the top response object is missing. Bean-like objects are filled through
 * JsonUtils.inject, while interim search results are read field by field. The remaining helpers
 * expand bounds, format distances, slice MapView-decoded strings and join bus line names.
 */
package com.evrovan.map.android.maps.pad.utils;

import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.domain.KeywordCity;
import com.evrovan.map.android.maps.pad.domain.NodeFeature;
import com.evrovan.map.android.maps.pad.domain.Tips;
import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.domain.interim.InterimFeature;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.poisearch.domain.BusStop;
import com.evrovan.map.mobile.utils.android.utils.Page;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTools {

    public static Page<NodeFeature> parsePointFeatures(String jsonStr) throws JSONException{
        JSONObject jobj = new JSONObject(jsonStr);
        
        // The key path here is capitalised (Response, then Data, then Feature), unlike the
        // lowercase response used by the interim and keyword parsers.
        JSONObject resp = jobj.optJSONObject("Response");
        if(resp != null) {
            JSONObject data = resp.optJSONObject("Data");
            Page<NodeFeature> pointFeatures = null;
            if(data != null) {
                pointFeatures = new Page<NodeFeature>();
                // optInt gives 0 when pagecount is absent.
                pointFeatures.totlePageNumber = data.optInt("pagecount");
                JSONArray featureArray = data.optJSONArray("Feature");
                if(featureArray != null) {
                    for(int i=0; i<featureArray.length(); i++) {
                        JSONObject obj = featureArray.getJSONObject(i);
                        if(obj != null) {
                            NodeFeature feature = new NodeFeature();
                            // Each feature object is mapped onto NodeFeature setters by
                            // case-insensitive key match.
                            JsonUtils.inject(feature, obj);
                            pointFeatures.items.add(feature);
                        }
                    }
                }
            }
            // This is null when Response has no Data. With Data but no Feature array, no features
            // are added and only the page count is set.
            return pointFeatures;
        }
        return null;
    }
    
    
    public static Tips parseTips(String json) throws JSONException{
        JSONObject data = new JSONObject(json);
        Tips tips = new Tips();
        // The whole top-level object is injected; no wrapper key is expected.
        JsonUtils.inject(tips, data);
        
        return tips;
    }
    
    /**
     * Returns true only when the lowercase response object contains a recommends object; nothing
     * inside it is checked.
     */
    public static Boolean checkInterim(String jsonStr) throws JSONException{
        JSONObject resp = new JSONObject(jsonStr).optJSONObject("response");
        
        if(resp == null) {
            Log.i("debug", "response null");
            return false;
        } else {
            JSONObject jobj_data = resp.optJSONObject("recommends");
            if(jobj_data == null) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Reads the first two entries of response.recommends.resultset as the start and end items.
     * Only response is null-checked, so recommends and resultset must be present and resultset
     * must hold two objects; checkInterim tests for recommends.
     */
    public static InterimResult parseInterimResult(String jsonStr) throws JSONException{
        InterimResult result = new InterimResult();
        JSONObject resp = new JSONObject(jsonStr).optJSONObject("response");
        
        if(resp == null) {
            Log.i("debug", "response null");
            return null;
        } else {
            JSONObject recommends = resp.optJSONObject("recommends");
            JSONArray resultSet = recommends.optJSONArray("resultset");
            JSONObject jobj_start = resultSet.optJSONObject(0);
            JSONObject jobj_end = resultSet.optJSONObject(1);
            InterimItem startItem = parseInterimItem(jobj_start);
            InterimItem endItem = parseInterimItem(jobj_end);
            result.start = startItem;
            result.end = endItem;
        }
        
        return result;
    }
    
    /**
     * Every field comes from opt lookups, so missing keys give empty strings and zero counts; data
     * itself must not be null. features is left as constructed unless result is a non-empty array.
     */
    public static InterimItem parseInterimItem(JSONObject data) throws JSONException{
        InterimItem item = new InterimItem();
        item.id = data.optString("id");
        item.term = data.optString("term");
        item.keyword = data.optString("keyword");
        item.cityName = data.optString("cityname");
        // An empty or absent cityname is shown as 当前城市 (current city).
        if(item != null && item.cityName.equals("")) {
            item.cityName = "当前城市";
        }
        item.curResult = data.optInt("curresult");
        item.resultCount = data.optInt("resultcount");
        item.curPage = data.optInt("curpage");
        item.pageCount = data.optInt("pagecount");
        JSONArray resultArray = data.optJSONArray("result");
        if(resultArray != null && resultArray.length() > 0) {
            item.features = new ArrayList<InterimFeature>();
            for(int i=0; i<resultArray.length(); i++) {
                JSONObject obj = resultArray.optJSONObject(i);
                InterimFeature feature = parseInterimFeature(obj);
                if(feature != null) {
                    item.features.add(feature);
                }
            }
        }
        return item;
    }
    
    
    private static InterimFeature parseInterimFeature(
            JSONObject jobj) throws JSONException{
        InterimFeature item = new InterimFeature();
        item.uid = jobj.optString("uid");
        item.dataId = jobj.optString("dataid");
        item.name = jobj.optString("name");
        item.phone = jobj.optString("phone");
        item.address = jobj.optString("address");
        item.city = jobj.optString("city");
        item.subCategoryTxt = jobj.optString("subcategorytxt");
        item.category = jobj.optString("category");
        item.layerId = jobj.optString("layerid");
        item.county = jobj.optString("county");
        item.province = jobj.optString("province");
        item.poiDesc = jobj.optString("poidesc");
        // optDouble gives NaN for a missing x or y, so the coordinate then holds NaN. The doubles
        // are narrowed to float.
        item.geo = new Coordinate((float)jobj.optDouble("x"), (float)jobj.optDouble("y"));
        
        return item;
    }
    
    /**
     * Expects the form minx,miny;maxx,maxy, so "1,2;3,4" gives a bound from (1,2) to (3,4). Too
     * few parts or non-numeric parts throw at runtime.
     */
    public static Bound parseBound(String str){
        String[] points = str.split(";");
        String[] point1 = points[0].split(",");
        String[] point2 = points[1].split(",");
        float minx = Float.parseFloat(point1[0]);
        float miny =  Float.parseFloat(point1[1]);
        float maxx = Float.parseFloat(point2[0]);
        float maxy =  Float.parseFloat(point2[1]);
        return new Bound(minx, miny, maxx, maxy);
    }
    
    public static Bound parseBound(JSONObject obj){
        // Absent keys give NaN through optDouble.
        float minx = (float) obj.optDouble("minx");
        float miny =  (float) obj.optDouble("miny");
        float maxx = (float) obj.optDouble("maxx");
        float maxy =  (float) obj.optDouble("maxy");
        return new Bound(minx, miny, maxx, maxy);
    }
    
    /**
     * Returns the summed advance widths of the view's current text at its text size, cut down to
     * whole pixels. Only the text size is copied onto the fresh Paint.
     */
    public static int parseWidth(TextView tv){
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        String text = tv.getText().toString();
        float sumWidth = 0f;
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        for (int i = 0; i < widths.length; i++) {
            sumWidth += widths[i];
        }
        
        return (int) sumWidth;
    }
    
    /**
     * Below 1000 the raw value is shown with 米 (metres), for example 250.0米. From 1000 it is
     * rounded to tenths of a kilometre with 公里: 1234 gives round(12.34)=12, so 1.2公里, and 1250
     * gives 13, so 1.3公里.
     */
    public static String parseLength(double length){
        if(length< 1000){
            return length + "米";
        }else{
            return Math.round(length / 100) / 10.0 + "公里";
        }
    }

    public static Poi parseFavoritePoiUpdate(String jsonStr){
        Poi poi = new Poi();
        try {
            // caption maps to name and id to dataID. x and y are read as strings and parsed to
            // float.
            JSONObject o = new JSONObject(jsonStr);
            poi.setName(o.optString("caption"));
            poi.setAddress(o.optString("address"));
            poi.setPhone(o.optString("phone"));
            poi.setDataID(o.optString("id"));
            poi.setGeo(new Coordinate(Float.valueOf(o.optString("x")), Float.valueOf(o.optString("y"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return poi;
    }
    
    /**
     * Returns response.Error.msg, or null when there is no Error object; response must be present.
     */
    public static String checkError(String jsonStr) throws JSONException{
        JSONObject obj = new JSONObject(jsonStr);
        JSONObject response = obj.optJSONObject("response");
        String errMsg = null;
        if(response.optJSONObject("Error") != null){
            JSONObject err = response.optJSONObject("Error");
            errMsg = err.optString("msg");
        }
        return errMsg;
    }
    
    /**
     * @description 用于截取地图sdk返回的编码点坐标串中的指定位置拐点坐标
     * @param str 地图sdk返回的编码点坐标串，第一个点为第0个
     * @param start 截取的开始文字位置，该位置为拐点位置
     * @param end 截取的结束文字位置，该位置为拐点位置
     * @return ArrayList<Coordinate> 拐点坐标数组
     */
    public static ArrayList<Coordinate> parseMidPoints(String str, int start, int end){
        // All points are decoded, then indexes start to end inclusive are copied, so start 2 and
        // end 4 give three points. The range must lie within the decoded list.
        ArrayList<Coordinate> arr = MapView.decodePoints(str, 0);
        ArrayList<Coordinate> midPoints = new ArrayList<Coordinate>();
        for(int i = start; i <= end; i++){
            midPoints.add(arr.get(i));
        }
        return midPoints;
    }
    
    /**
     * @param str 交给MapView.decodeNumbers解码的数字串
     * @param start 开始位置
     * @param end 结束位置（包含）
     * @return 两位置之间的level列表
     */
    public static ArrayList<Integer> parseMidLevels(String str, int start, int end){
        // Takes the same inclusive slice over the decoded numbers: start 0 and end 1 give two
        // levels.
        ArrayList<Integer> arr = MapView.decodeNumbers(str);
        ArrayList<Integer> midLevels = new ArrayList<Integer>();
        for(int i = start; i <= end; i++){
            midLevels.add(arr.get(i));
        }
        return midLevels;
    }
    
    /**
     * 得到文字的宽度
     * @param text
     * @param textSize
     * @return
     */
    public static int getTextLen(String text, int textSize){
        // Computes the same width sum as parseWidth, but for a given string and text size.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float sumWidth = 0f;
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        for (int i = 0; i < widths.length; i++) {
            sumWidth += widths[i];
        }
        
        return (int) sumWidth;
    }

    /**
     * 根据文字大小和规定宽度，得到文字高度
     * @param text
     * @param textSize
     * @param lineHeight
     * @param maxWidth
     * @return
     */
    public static int getTextHeight(String text, int textSize, int lineHeight, int maxWidth){
        // Counts wrapped lines. Each time the running width exceeds maxWidth, a line is added and
        // the running width restarts at the current character. With every character 10 wide,
        // maxWidth 25 and five characters, lines break before the third and fifth, giving 3 lines,
        // so the result is 3 * lineHeight + 2.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float sumWidth = 0f;
        float sumHeight = lineHeight;
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        for (int i = 0; i < widths.length; i++) {
            sumWidth += widths[i];
            if(sumWidth > maxWidth){
                sumHeight += lineHeight;
                sumWidth = widths[i];
            }
        }
        
        return (int) sumHeight + 2;
    }
    
    /**
     * 根据文字大小和长度限制从头截取文字
     * @param text
     * @param textSize
     * @param maxLen
     * @return
     */
    public static String parseTextByLen(String text, int textSize, int maxLen){
        // Text that fits within maxLen is kept whole. Otherwise characters are kept from the start
        // while their total width plus the width of "..." stays within maxLen, and "..." is appended.
        String last = "...";
        
        boolean isToTop = false;
        
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        
        // The width of the ellipsis is measured first so it can be reserved in the loop below.
        float lastWidth = 0f;
        float[] widths = new float[last.length()];
        paint.getTextWidths(last, widths);
        for (int i = 0; i < widths.length; i++) {
            lastWidth += widths[i];
        }
        
        widths = new float[text.length()];
        paint.getTextWidths(text, widths);
        float textWidth = 0f;
        for (int i = 0; i < widths.length; i++) {
            textWidth += widths[i];
        }
        if (textWidth <= maxLen) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        float sumWidth = 0f;
        for (int i = 0; i < widths.length; i++) {
            sumWidth += widths[i];
            // With every character 10 wide, the ellipsis 15 wide and maxLen 50, a fourth character
            // would need 40 + 15 = 55. So three characters are kept, followed by the ellipsis.
            if(sumWidth + lastWidth > maxLen){
                isToTop = true;
                break;
            }else{
                sb.append(text.charAt(i));
            }
        }
        
        if(isToTop){
            sb.append(last);
        }
        
        return sb.toString();
    }
    
    /**
     * Returns city.name, an empty string when that object has no name, or null when there is no
     * city object.
     */
    public static String parseCity(String jsonStr) throws JSONException{
        JSONObject resp = new JSONObject(jsonStr);
        JSONObject cityObj = resp.optJSONObject("city");
        if(cityObj != null){
            return cityObj.optString("name");
        }else{
            return null;
        }
    }

    /**
     * A city object takes priority: when it exists, its name decides the result, and prov is
     * looked at only when city is absent. An empty name gives null, so a city with no name returns
     * null even if prov has one.
     */
    public static Place parsePlace(String jsonStr) throws JSONException{
        Place place = null;
        JSONObject obj = new JSONObject(jsonStr);
        JSONObject prov = obj.optJSONObject("prov");
        JSONObject city = obj.optJSONObject("city");
        if(city != null){
            String cityName = city.optString("name");
            if(!StringUtils.isEmpty(cityName)){
                City newCity = new City();
                newCity.setName(cityName);
                return newCity;
            }
        }else if(prov != null){
            String provName = prov.optString("name");
            if(!StringUtils.isEmpty(provName)){
                Province newProvince = new Province();
                newProvince.setName(provName);
                return newProvince;
            }
        }
        return place;
    }
    
    /**
     * Widens the bound by 10% of its width and height on each side, so x from 0 to 100 becomes -10
     * to 110.
     */
    public static Bound parseBound(Bound bound){
        float s = 0.1f;
        float boundWidth = bound.getMaxX() - bound.getMinX();
        float boundHeight = bound.getMaxY() - bound.getMinY();
        
        Bound newBound = new Bound();
        newBound.setMinX(bound.getMinX() - boundWidth * s);
        newBound.setMinY(bound.getMinY() - boundHeight * s);
        newBound.setMaxX(bound.getMaxX() + boundWidth * s);
        newBound.setMaxY(bound.getMaxY() + boundHeight * s);
        
        return newBound;
        
    }
    
    /**
     * Lists the top-level cities from response.Citys.City first, then the cities of each Province
     * entry. A missing response gives null; otherwise Citys and both arrays must be present.
     */
    public static ArrayList<KeywordCity> parseKeywordCitys(String jsonStr) throws JSONException{
        ArrayList<KeywordCity> keywordCitys = new ArrayList<KeywordCity>();
        
        JSONObject responsObj = new JSONObject(jsonStr).optJSONObject("response");
        JSONArray provinceArray = null;
        JSONArray cityArray = null;
        
        if(responsObj == null) {
            return null;
        } else {
            JSONObject jobj_data = responsObj.optJSONObject("Citys");
            provinceArray = jobj_data.optJSONArray("Province");
            cityArray = jobj_data.optJSONArray("City");
        }
        
        for(int i=0; i<cityArray.length(); i++) {
            JSONObject cityJobj = cityArray.optJSONObject(i);
            KeywordCity keywordCity = new KeywordCity();
            keywordCity.name = cityJobj.optString("name");
            keywordCity.resultCount = cityJobj.optInt("resultcount");
            keywordCitys.add(keywordCity);
        }
        
        for(int i=0; i<provinceArray.length(); i++) {
            JSONObject provinceJObj = provinceArray.optJSONObject(i);
            JSONArray provinceCityArray = provinceJObj.optJSONArray("City");
            // A province's City may be an array or a single object, so both forms are looked up;
            // the array form wins when it is present.
            JSONObject provinceCityJobj = provinceJObj.optJSONObject("City");
            if(provinceCityArray != null) {
                for(int j=0; j<provinceCityArray.length(); j++) {
                    JSONObject cityJobj = provinceCityArray.optJSONObject(j);
                    KeywordCity keywordCity = new KeywordCity();
                    keywordCity.name = cityJobj.optString("name");
                    keywordCity.resultCount = cityJobj.optInt("resultcount");
                    keywordCitys.add(keywordCity);
                }
            } else if(provinceCityJobj != null) {
                KeywordCity keywordCity = new KeywordCity();
                keywordCity.name = provinceCityJobj.optString("name");
                keywordCity.resultCount = provinceCityJobj.optInt("resultcount");
                keywordCitys.add(keywordCity);
            }
        }
        
        return keywordCitys;
    }
    
    /**
     * Unlike parseInterimResult, this reads resultset directly under response and parses only its
     * first entry; resultset must be present.
     */
    public static InterimItem parseInterimItem(String jsonStr) throws JSONException{
        JSONObject resp = new JSONObject(jsonStr).optJSONObject("response");
        if(resp == null) {
            Log.i("debug", "response null");
            return null;
        } else {
            JSONArray resultSet = resp.optJSONArray("resultset");
            JSONObject jobj_start = resultSet.optJSONObject(0);
            InterimItem item = parseInterimItem(jobj_start);
            return item;
        }
    }
    
    /**
     * An ErrorMessage object gives null. Otherwise busPosition is split on ; and busStation on ,
     * and one entry per station name is kept when both counts match; a mismatch gives an empty
     * list. If both keys are absent, each split of the empty string yields one element, so one
     * entry with an empty line name is returned.
     */
    public static ArrayList<AroundBusStation> parseBusStations(String jsonStr) throws JSONException {

        ArrayList<AroundBusStation> busStationlist = new ArrayList<AroundBusStation>();
        JSONObject jobj = new JSONObject(jsonStr);
        JSONObject jobj_err = jobj.optJSONObject("ErrorMessage");
        if (jobj_err != null) {
            return null;
        } else {
            String busPosition = jobj.optString("busPosition");
            String busStation = jobj.optString("busStation");
            String busPositions[] = busPosition.split(";");
            String busStations[] = busStation.split(",");
            if (busPositions.length == busStations.length) // 判断站点和线是否对应
            {
                for (int i = 0; i < busPositions.length; i++) {
                    AroundBusStation bs = new AroundBusStation();
                    bs.lineName = busStations[i];
                    busStationlist.add(bs);
                }
            }
            return busStationlist;
        }

    }
    
    /**
     * Joins line names with ", ", so A and B give "A, B"; an empty list gives an empty string.
     */
    public static String parseBusLines(ArrayList<AroundBusStation> busStationList) {
        String busLines = "";
        for (int j = 0; j < busStationList.size(); j++) {
            if (j == 0) {
                busLines += busStationList.get(j).lineName;
            } else {
                busLines += ", " + busStationList.get(j).lineName;
            }
        }
        return busLines;
    }
    
    /**
     * Joins BusStop bus names the same way, with no separator after the last name.
     */
    public static String parseBusLines(BusStop[] busStops) {
        StringBuilder buff = new StringBuilder();
        for (int j = 0; j < busStops.length; j++) {
            buff.append(busStops[j].getBusName());
            if (j < busStops.length - 1) {
                buff.append(", ");
            }
        }
        return buff.toString();
    }
}
