/*
 * Copies five string fields into a QueryInfo: featuredesc, featuredesctype, message, what and
 * type. Each value is stored through toString(). Unlike the Detail and Feature handlers, this one
 * does not override skip. Keys the matcher does not know resolve to NONE_MATCH and are ignored by
 * the switch.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.QueryInfo;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

public class QueryInfoHandler extends AbstractHandler<QueryInfo> {
	private static final int CODE_FEATURE_DESC = 1;
	private static final int CODE_FEATURE_DESC_TYPE = 2;
	private static final int CODE_MESSAGE = 3;
	private static final int CODE_WHAT = 4;
	private static final int CODE_TYPE = 5;

	/**
	 * Filled once in the static block and shared read-only by all instances.
	 */
	private static KeyMatcher keyMatcher;

	static {
		keyMatcher = new KeyMatcher(8);
		keyMatcher.add("featuredesc", CODE_FEATURE_DESC);
		keyMatcher.add("featuredesctype", CODE_FEATURE_DESC_TYPE);
		keyMatcher.add("message", CODE_MESSAGE);
		keyMatcher.add("what", CODE_WHAT);
		keyMatcher.add("type", CODE_TYPE);
	}

	@Override
	public QueryInfo onPrepare() {
		return new QueryInfo();
	}

	@Override
	public void handleAttribute(QueryInfo target, String key, Object value) {
		switch (keyMatcher.match(key)) {
		case CODE_FEATURE_DESC:
			target.setFeatureDesc(value.toString());
			break;
		case CODE_FEATURE_DESC_TYPE:
			target.setFeatureDescType(value.toString());
			break;
		case CODE_MESSAGE:
			target.setMessage(value.toString());
			break;
		case CODE_WHAT:
			target.setWhat(value.toString());
			break;
		case CODE_TYPE:
			target.setType(value.toString());
			break;
		}
	}

}
