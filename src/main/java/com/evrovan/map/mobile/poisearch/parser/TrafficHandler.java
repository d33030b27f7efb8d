/*
 * Reads four sub-objects into a Traffic: the start and end names, plus the bus and nav cities.
 * Each value is read with optString, which returns "" when the member is missing.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.Traffic;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

import org.json.JSONObject;

public class TrafficHandler extends AbstractHandler<Traffic> {
	
	private static final int CODE_START = 1;
	private static final int CODE_END = 2;
	private static final int CODE_BUS = 3;
	private static final int CODE_NAV = 4;
	
	private static KeyMatcher keyMatcher;

	static {
		keyMatcher = new KeyMatcher(8);
		keyMatcher.add("start", CODE_START);
		keyMatcher.add("end", CODE_END);
		keyMatcher.add("bus", CODE_BUS);
		keyMatcher.add("nav", CODE_NAV);
	}

	public TrafficHandler() {
		
	}

	@Override
	public Traffic onPrepare() {
		return new Traffic();
	}
	
	@Override
	public void handleAttribute(Traffic target, String key, Object value) {
		// The cast runs before the switch, so every value, even one for an unknown key, must be a
		// JSONObject or a ClassCastException is thrown.
		JSONObject json = (JSONObject)value;
		switch(keyMatcher.match(key)) {
		case CODE_START:
			target.setStart(json.optString("name"));
			break;
		case CODE_END:
			target.setEnd(json.optString("name"));
			break;
		case CODE_BUS:
			target.setBusCity(json.optString("city"));
			break;
		case CODE_NAV:
			target.setNavCity(json.optString("city"));
			break;
		}
	}

}
