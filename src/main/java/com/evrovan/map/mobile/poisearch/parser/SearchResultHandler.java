/*
 * Top-level handler for a search reply. It stores ThisCity, LastCity and What as strings and hands
 * the "response" object to ResponseHandler. Its result is attached in onParsingChildComplete.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.Response;
import com.evrovan.map.mobile.poisearch.domain.SearchResult;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;
import com.evrovan.map.mobile.utils.parser.Handler;

public class SearchResultHandler extends AbstractHandler<SearchResult> {
	private static final int CODE_RESPONSE = 1;
	private static final int CODE_THIS_CITY = 2;
	private static final int CODE_LAST_CITY = 3;
	private static final int CODE_WHAT = 4;

	/**
	 * "response" is registered but matched by direct string comparison elsewhere, not through this
	 * table.
	 */
	private static KeyMatcher keyMatcher;

	static {
		keyMatcher = new KeyMatcher(8);
		keyMatcher.add("response", CODE_RESPONSE);
		keyMatcher.add("ThisCity", CODE_THIS_CITY);
		keyMatcher.add("LastCity", CODE_LAST_CITY);
		keyMatcher.add("What", CODE_WHAT);
	}

	public SearchResultHandler() {
	}

	@Override
	public SearchResult onPrepare() {
		return new SearchResult();
	}
	
	/**
	 * Returns null for every key except "response" and never defers to the superclass default,
	 * unlike the other handlers.
	 */
	@Override
	public Handler<?> createHandlerForKey(String key) {
        Handler<?> handler = null;
		if ("response".equals(key)) {
            handler = new ResponseHandler();
        }
		return handler;
	}

	@Override
	public void handleAttribute(SearchResult target, String key, Object value) {
		switch(keyMatcher.match(key)) {
		case CODE_THIS_CITY:
			target.setThisCity(value.toString());
			break;
		case CODE_LAST_CITY:
			target.setLastCity(value.toString());
			break;
		case CODE_WHAT:
			target.setWhat(value.toString());
			break;
		}
	}

	@Override
	public void onParsingChildComplete(SearchResult target, String key, Object child) {
		if ("response".equals(key)) {
			target.setResponse((Response)child);
		}
	}
	
	
}
