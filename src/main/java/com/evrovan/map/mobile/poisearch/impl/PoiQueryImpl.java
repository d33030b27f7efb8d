/*
 * Runs a POI query over HTTP and parses the reply into a PoiResult. setPoiUrl must be called first
 * to supply the base URL from which the params build the request. The body is trimmed to its
 * outermost JSON braces, checked for an engine error, then parsed.
 */
package com.evrovan.map.mobile.poisearch.impl;

import com.evrovan.map.mobile.domain.error.EngineError;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.poisearch.ParseTools;
import com.evrovan.map.mobile.poisearch.PoiQueryParams;
import com.evrovan.map.mobile.poisearch.domain.PoiResult;
import com.evrovan.map.mobile.poisearch.inter.PoiQuery;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import org.apache.http.HttpException;
import org.json.JSONException;

public class PoiQueryImpl implements PoiQuery {

	private String poiUrl;

	public void setPoiUrl(String url) {
		poiUrl = url;
	}

	@Override
	public PoiResult queryPois(PoiQueryParams params) throws HttpException,
			JSONException, EngineException {

		PoiResult poiResult = new PoiResult();
		String url = params.makeUrl(poiUrl);
		String resultStr = HttpUtils.httpGet(url);
		// A missing body is reported as an HttpException.
		if (resultStr == null) {
			throw new HttpException();
		}
		// Cuts any text before the first { and after the last }; a body without braces makes
		// substring throw.
		resultStr = resultStr.substring(resultStr.indexOf("{"),
				resultStr.lastIndexOf("}") + 1);
		// An engine error found in the reply stops parsing and is rethrown as an EngineException.
		EngineError raoeError = CommenParseTools.parseEngineError(resultStr);
		if (raoeError != null) {
			throw new EngineException(raoeError);
		}
		poiResult = ParseTools.parsePoiResult(resultStr);
		return poiResult;
	}

}
