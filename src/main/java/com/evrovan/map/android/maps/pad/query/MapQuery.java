/*
 * Declares the query operations the map client depends on: keyword and ID searches, lookups from a
 * Bound or an x/y point to a place or city, driving, bus and taxi queries, nearby searches, input
 * tips, and a stored keyword history. Many methods return a plain String and take QueryParams or
 * simple names, while others return lists, Tips, a Page or an InterimItem; how results are fetched
 * and formatted is left to implementations.
 */
package com.evrovan.map.android.maps.pad.query;

import com.evrovan.map.android.maps.pad.domain.KeywordCity;
import com.evrovan.map.android.maps.pad.domain.NodeFeature;
import com.evrovan.map.android.maps.pad.domain.QueryParams;
import com.evrovan.map.android.maps.pad.domain.Tips;
import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.utils.android.utils.Page;

import java.util.ArrayList;
import java.util.List;

public interface MapQuery{

	/**
	 * Fields declared in an interface are implicitly public, static and final, so directCityKey
	 * and hotCityKey are fixed constants shared by every implementation and caller.
	 */
	public String directCityKey = "直辖市";
	public String hotCityKey = "热门";
	
    /**
     * type selects which history list is read and num limits the request; storeKeyword and
     * clearHistoryKeywords are the writing side of the same history.
     */
    public List<String> getHistoryKeywords(String type, int num);

    public String keywordSearch(QueryParams param);
    
    public ArrayList<KeywordCity> searchCitysByKeyword(String sk);
    
    public String getPlace(Bound bound);
    
    public String getCity(Bound bound);
    
    public String getCity(int x, int y);
    
    public String searchByID(QueryParams params);
    
    public String keywordSearch2(QueryParams param);
    
    public String queryDrive(QueryParams param);

    public List<Province> getCities();
    
    public ArrayList<AroundBusStation> searchAroundBus(int currentMapLevel,String city);
    
    public Tips queryTips(String sk,String city,int cityCode);
    
    public void storeKeyword(String sk);
    
    public void clearHistoryKeywords();
    
    public boolean isSupportBus(String cityName);
    
    public String BusStopLineSearch(String cityName);
    
    public String BusStopNameLine(String cityName);
    
    public String BusStopLineSearchStop(String cityName);
    
    public String favoriteSearchById(String id);
    
    public InterimItem searchPois(String trackPoint,String trackData);
    
    public String searchAround(String cityName,String type,int radius);

    /**
     * Results come back paged as NodeFeature items; what each value of the byte type means is
     * decided by the implementation.
     */
    public Page<NodeFeature> searchPointFeature(Bound bound,byte type,String typeName, int date);
    
    public String queryTaxiDetail(double x, String y);
}
