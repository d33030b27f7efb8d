/*
 * Assembles a Response. Five keys (Data, through, traffic, queryinfo, Error) are parsed by
 * dedicated child handlers and attached in onParsingChildComplete, while "Term" is handled inline.
 * The two switches must stay in step: a key given a child handler without a matching completion
 * case would have its result discarded.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.domain.error.MyError;
import com.evrovan.map.mobile.poisearch.domain.Data;
import com.evrovan.map.mobile.poisearch.domain.QueryInfo;
import com.evrovan.map.mobile.poisearch.domain.Response;
import com.evrovan.map.mobile.poisearch.domain.Through;
import com.evrovan.map.mobile.poisearch.domain.Traffic;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;
import com.evrovan.map.mobile.utils.parser.Handler;

import org.json.JSONObject;

public class ResponseHandler extends AbstractHandler<Response> {
	private static final int CODE_QUERY_INFO = 1;
	private static final int CODE_DATA = 2;
	private static final int CODE_THROUGH = 3;
	private static final int CODE_TRAFFIC = 4;
	private static final int CODE_TERM = 5;
	private static final int CODE_ERROR = 6;

	private static KeyMatcher keyMatcher;

	static {
		keyMatcher = new KeyMatcher(8);
		keyMatcher.add("queryinfo", CODE_QUERY_INFO);
		keyMatcher.add("Data", CODE_DATA);
		keyMatcher.add("through", CODE_THROUGH);
		keyMatcher.add("traffic", CODE_TRAFFIC);
		keyMatcher.add("Term", CODE_TERM);
		keyMatcher.add("Error", CODE_ERROR);
	}

	public ResponseHandler() {
	}

	@Override
	public Response onPrepare() {
		return new Response();
	}
	
	@Override
	public Handler<?> createHandlerForKey(String key) {
		Handler<?> handler = null;
		switch(keyMatcher.match(key)) {
		case CODE_DATA:
			handler = new DataHandler();
			break;
		case CODE_THROUGH:
			handler = new ThroughHandler();
			break;
		case CODE_TRAFFIC:
			handler = new TrafficHandler();
			break;
		case CODE_QUERY_INFO:
			handler = new QueryInfoHandler();
			break;
		case CODE_ERROR:
			handler = new ErrorHandler();
			break;
		default:
			// Term and unknown keys fall back to the superclass default.
			handler = super.createHandlerForKey(key);
			break;
		}
		
		return handler;
	}

	@Override
	public void handleAttribute(Response target, String key, Object value) {
		switch(keyMatcher.match(key)) {
		case CODE_TERM:
			// The value must be a JSONObject. Its "value" text is split on commas, so "a,b" gives
			// two terms. A missing member gives "", which splits into one empty term.
			JSONObject json = (JSONObject) value;
			target.setTerms(json.optString("value").split(","));
			break;
		}
	}

	@Override
	public void onParsingChildComplete(Response target, String key, Object child) {
		switch(keyMatcher.match(key)) {
		case CODE_DATA:
			target.setData((Data)child);
			break;
		case CODE_THROUGH:
			target.setThrough((Through)child);
			break;
		case CODE_TRAFFIC:
			target.setTraffic((Traffic)child);
			break;
		case CODE_QUERY_INFO:
			target.setQueryInfo((QueryInfo)child);
			break;
		case CODE_ERROR:
			target.setError((MyError)child);
			break;
		}
	}
	
	
}
