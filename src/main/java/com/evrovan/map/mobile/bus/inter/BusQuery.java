/*
 * Declares the blocking bus queries: each method takes one of the queryparams request objects,
 * which build a server URL through makeUrl, and returns a bus domain object or a list of them. A
 * failed request or an unreadable reply reaches the caller as HttpException, JSONException or
 * EngineException. The scheme query takes start and end points. The detail query takes an id list
 * plus start and end names and coordinates, and the stations query takes one station id.
 */
package com.evrovan.map.mobile.bus.inter;

import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeResult;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.queryparams.AroundBusQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineByStationQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineStationQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusSchemeDetailQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusSchemeQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusStationsQueryParams;
import com.evrovan.map.mobile.domain.error.EngineException;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Two of the methods return ArrayList and the rest return a single domain object.
 * queryLineByStation yields one BusLine even though its request names only a station.
 */
public interface BusQuery {
    /**
     * 搜索公交线路的详细信息
     */
    public BusLine queryLine(BusLineQueryParams busLineQueryParams) throws HttpException, JSONException, EngineException;

    /**
     * 根据站查询经过的公交线路的信息
     */
    public BusLine queryLineByStation(BusLineByStationQueryParams busLineByStationQueryParams) throws HttpException,
            JSONException, EngineException;

    /**
     * 查询公交线路站点信息
     */
    public BusLineStationResult queryLineStation(BusLineStationQueryParams busLineStationQueryParams)
            throws HttpException, JSONException, EngineException;

    /**
     * 查询周边的换乘站信息
     */
    public ArrayList<AroundBusStation> queryAroundBus(AroundBusQueryParams aroundQueryParams) throws HttpException,
            JSONException, EngineException;

    /**
     * 公交换乘方案的主入口查询
     */
    public BusSchemeResult queryBusSchemeResult(BusSchemeQueryParams params) throws HttpException, JSONException,
            EngineException;

    /**
     * 公交换乘方案中站信息查询
     */
    public ArrayList<BusStation> queryStations(BusStationsQueryParams params) throws HttpException, JSONException,
            EngineException;

    /**
     * 查询公交换乘的详细信息
     */
    public BusSchemeItemDetail queryBusSchemeDetail(BusSchemeDetailQueryParams params) throws HttpException,
            JSONException, EngineException;
}
