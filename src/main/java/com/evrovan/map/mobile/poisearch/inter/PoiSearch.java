/*
 * Declares a POI search that turns query parameters into a SearchResult, plus a setter for the URL
 * the search uses. Failures surface as HTTP, JSON or engine exceptions.
 */
package com.evrovan.map.mobile.poisearch.inter;

import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.poisearch.PoiQueryParams;
import com.evrovan.map.mobile.poisearch.domain.SearchResult;

import org.apache.http.HttpException;
import org.json.JSONException;

public interface PoiSearch {
    
    SearchResult queryPois(PoiQueryParams params) throws HttpException, JSONException, EngineException;
    
    void setPoiUrl(String url);
}
