/*
 * Fills Points with a "type" string and with "levels" and "txt" lists split on '#'. Example:
 * "1#2#3" gives three entries. String.split drops trailing empty strings, so "1#2#" gives only
 * two.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.Points;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

public class PointsHandler extends AbstractHandler<Points> {
	private static final String KEY_TYPE = "type";
	private static final String KEY_TXT = "txt";
	private static final String KEY_LEVELS = "levels";
	
	@Override
	public Points onPrepare() {
		return new Points();
	}
	
	@Override
	public void handleAttribute(Points target, String key, Object value) {
		if (KEY_LEVELS.equals(key)) {
			target.setLevelList(value.toString().split("#"));
		} else if (KEY_TXT.equals(key)) {
			target.setPointsList(value.toString().split("#"));
		} else if (KEY_TYPE.equals(key)) {
			target.setType(value.toString());
		}
	}

}
