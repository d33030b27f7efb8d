/*
 * Declares bus stop and line lookups keyed by plain strings (keyword, city or station id) instead
 * of request objects. None of its methods declares a checked exception.
 */
package com.evrovan.map.mobile.bus.inter;

import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusStation;

import java.util.ArrayList;

public interface BusStopLineQuery {

    /**
     * 搜索站名
     */
    public ArrayList<BusStation> queryStation(String keyword);

    /**
     * 搜索公交线路的详细信息
     */
    public BusLine queryLine(String keyword);

    /**
     * 搜索公交线路站点信息
     */
    public BusLineStationResult queryLineStation(String keyword, String city);

    /**
     * 根据站查询经过的公交线路的信息
     */
    public BusLine queryLineByStation(String stationId);    

}
