/*
 * Follows the same flow as PoiQueryImpl but yields a SearchResult. setPoiUrl supplies the base
 * URL, the params build the request, and the HTTP body is trimmed to its outermost braces. It is
 * then parsed once into a JSONObject that serves both the engine error check and
 * SearchResultParser. The URL is logged at info level, and the raw body at debug level when an
 * engine error is found.
 */
package com.evrovan.map.mobile.poisearch.impl;

import com.evrovan.map.mobile.domain.error.EngineError;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.poisearch.PoiQueryParams;
import com.evrovan.map.mobile.poisearch.domain.SearchResult;
import com.evrovan.map.mobile.poisearch.inter.PoiSearch;
import com.evrovan.map.mobile.poisearch.parser.SearchResultParser;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.logger.Log;
import com.evrovan.map.mobile.utils.logger.LogFactory;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchImpl implements PoiSearch {

	/**
	 * Shared by all instances of the class.
	 */
	private static Log log = LogFactory.getLogger(PoiSearchImpl.class);

	private String poiUrl;

	@Override
	public void setPoiUrl(String url) {
		poiUrl = url;
	}

	@Override
	public SearchResult queryPois(PoiQueryParams params) throws HttpException,
			JSONException, EngineException {

		SearchResult searchResult = new SearchResult();
		String url = params.makeUrl(poiUrl);
		log.info("Search with url: " + url);
		String resultStr = HttpUtils.httpGet(url);
		// A missing body is reported as an HttpException.
		if (resultStr == null) {
			throw new HttpException();
		}
		// Keeps only the text from the first { to the last }, dropping anything around the JSON
		// object.
		resultStr = resultStr.substring(resultStr.indexOf("{"),
				resultStr.lastIndexOf("}") + 1);
		// Parsed once here, so malformed JSON throws a JSONException before any engine error
		// check.
		JSONObject rawJson = new JSONObject(resultStr);
		EngineError raoeError = CommenParseTools.parseEngineError(rawJson);
		// An engine error stops processing before any result parsing and is rethrown as an
		// EngineException.
		if (raoeError != null) {
			log.debug("Engine error: " + resultStr);
			throw new EngineException(raoeError);
		}
		// A fresh parser is created for each call.
		SearchResultParser prosr = new SearchResultParser();
		searchResult = prosr.parse(rawJson);
		return searchResult;
	}

}
