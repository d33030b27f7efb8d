/*
 * Runs each bus query as one HTTP GET. The params object builds the URL from busUrl, and the reply
 * is cut down to its outermost JSON object. An engine error found in that object is raised as
 * EngineException; otherwise BusParseTools turns it into domain objects, and a null reply becomes
 * HttpException. busUrl is the only state, and setBusUrl must run before any query because each
 * call passes busUrl to makeUrl as it stands.
 */
package com.evrovan.map.mobile.bus.impl;

import com.evrovan.map.mobile.bus.BusParseTools;
import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeResult;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.inter.BusQuery;
import com.evrovan.map.mobile.bus.queryparams.AroundBusQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineByStationQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusLineStationQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusSchemeDetailQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusSchemeQueryParams;
import com.evrovan.map.mobile.bus.queryparams.BusStationsQueryParams;
import com.evrovan.map.mobile.domain.error.EngineError;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

public class BusQueryImpl implements BusQuery {

	/**
	 * Base address shared by every query; null until setBusUrl is called.
	 */
	private String busUrl;

	public void setBusUrl(String busUrl) {
		this.busUrl = busUrl;
	}

	@Override
	public ArrayList<AroundBusStation> queryAroundBus(
			AroundBusQueryParams params) throws HttpException, JSONException,
			EngineException {

		String url = params.makeUrl(busUrl);

		String resultStr = HttpUtils.httpGet(url);

		if (resultStr != null) {

			// Keeps the text from the first '{' to the last '}' inclusive, so text wrapped around
			// the object is dropped, e.g. cb({"a":1}) becomes {"a":1}. A reply with no '{' makes
			// indexOf return -1, and substring throws StringIndexOutOfBoundsException.
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			// Checked before parsing, so an engine error reply is raised instead of being read as
			// data.
			EngineError error = CommenParseTools.parseEngineError(res);
			if (error != null) {
				throw new EngineException(error);
			}

			return BusParseTools.parseAroundBusStations(res);
		} else {
			// A null reply from httpGet is reported as a transport failure.
			throw new HttpException();
		}

	}

	@Override
	public BusSchemeResult queryBusSchemeResult(BusSchemeQueryParams params)
			throws HttpException, JSONException, EngineException {
		String url = params.makeUrl(busUrl);
		// Writes the built URL to standard output before the request is sent.
		System.out.println(url);

		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {

			// Same trimming and error check as in queryAroundBus.
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res
					);
			if (error != null) {
				throw new EngineException(error);
			}
			
			// Parses the trimmed object into a scheme together with its interim result.
			return BusParseTools.parseBusSchemeResult(res);

		} else {
			throw new HttpException();
		}

	}

	@Override
	public BusSchemeItemDetail queryBusSchemeDetail(
			BusSchemeDetailQueryParams params) throws HttpException,
			JSONException, EngineException {
		String url = params.makeUrl(busUrl);
		// Writes the detail URL to standard output before the request is sent.
		System.out.println(url);
		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res
					);
			if (error != null) {
				throw new EngineException(error);
			}
			// Parses the route's legs; the getBound of the result then needs every leg's bound to
			// be set.
			return BusParseTools.parseBusSchemeDetail(res);
		} else {
			throw new HttpException();
		}

	}

	@Override
	public BusLineStationResult queryLineStation(
			BusLineStationQueryParams params) throws HttpException,
			JSONException, EngineException {

		String url = params.makeUrl(busUrl);
		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res);
			if(error != null){
				throw new EngineException(error);
			}
			// Parses the entries of the line-or-stop search.
			return BusParseTools.parseBusLineStationResult(res);
		} else {
			throw new HttpException();
		}
	}

	@Override
	public ArrayList<BusStation> queryStations(BusStationsQueryParams params)
			throws HttpException, JSONException, EngineException {
		String url = params.makeUrl(busUrl);
		
		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res);
			if(error != null){
				throw new EngineException(error);
			}
			// Parses the list of stops in the reply.
			return BusParseTools.parseStations(res);
		} else {
			throw new HttpException();
		}
	}

	@Override
	public BusLine queryLine(BusLineQueryParams params) throws HttpException,
			JSONException, EngineException {

		String url = params.makeUrl(busUrl);
		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res);
			if(error != null){
				throw new EngineException(error);
			}
			// Uses the same parser as queryLineByStation, so both replies must share one line
			// format.
			return BusParseTools.parseBusLine(res);
		} else {
			throw new HttpException();
		}

	}
	
	@Override
	public BusLine queryLineByStation(BusLineByStationQueryParams params) throws HttpException,
			JSONException, EngineException {

		String url = params.makeUrl(busUrl);
		String resultStr = HttpUtils.httpGet(url);
		if (resultStr != null) {
			String res = resultStr.substring(resultStr.indexOf("{"),
					resultStr.lastIndexOf("}") + 1);
			EngineError error = CommenParseTools.parseEngineError(res);
			if(error != null){
				throw new EngineException(error);
			}
			// Shares parseBusLine with queryLine; the two differ only in the params that build the
			// URL.
			return BusParseTools.parseBusLine(res);
		} else {
			throw new HttpException();
		}

	}

}
