/*
 * Maps string keys to int codes held in a HashMap. Lookups of unknown keys return NONE_MATCH,
 * which lets handlers switch on the code and fall through for keys they do not know.
 */
package com.evrovan.map.mobile.poisearch.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeyMatcher {
	public static final int NONE_MATCH = -11111;
	private Map<String, Integer> match;
	
	public KeyMatcher() {
		this(8);
	}

	public KeyMatcher(int initialCapacity) {
		match = new HashMap<String, Integer>(initialCapacity);
	}

	/**
	 * Null keys are ignored. NONE_MATCH is refused as a code because it could not be told apart
	 * from a miss. Adding an existing key again replaces its code.
	 */
	public void add(String key, int code) {
		if (key != null) {
			if (code == NONE_MATCH) {
				StringBuilder b = new StringBuilder("Value '")
					 .append(NONE_MATCH).append("' is used as none match flag, ")
					 .append("please use other code.");
				throw new IllegalArgumentException(b.toString());
			}

			match.put(key, code);
		}
	}
	
	public int match(String key) {
		Integer val = match.get(key);
		return val == null ? NONE_MATCH : val;
	}
	
	/**
	 * Returns the map's live key set, so later add calls show up in it.
	 */
	public Set<String> keys() {
		return match.keySet();
	}
}
