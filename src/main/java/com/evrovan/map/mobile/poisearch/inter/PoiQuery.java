/*
 * Declares a single POI lookup that turns query parameters into a PoiResult. HTTP, JSON and engine
 * failures reach the caller as checked exceptions.
 */
package com.evrovan.map.mobile.poisearch.inter;

import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.poisearch.PoiQueryParams;
import com.evrovan.map.mobile.poisearch.domain.PoiResult;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 *  POI 检索接口
 * 
 */
public interface PoiQuery {
	
	PoiResult queryPois(PoiQueryParams params) throws HttpException, JSONException, EngineException;

}
