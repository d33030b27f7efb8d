/*
 * Fills a Through with a city string, a center coordinate parsed from "x,y" text and an integer
 * level. Other keys are ignored.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.poisearch.domain.Through;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

public class ThroughHandler extends AbstractHandler<Through> {
	private static final String KEY_CITY = "city";
	private static final String KEY_CENTERXY = "centerxy";
	private static final String KEY_LEVEL = "level";
	
    @Override
    public Through onPrepare() {
        return new Through();
    }
    
    @Override
    public void handleAttribute(Through target, String key, Object value) {
    	if (KEY_CITY.equals(key)) {
    		target.setCity(value.toString());
    	} else if (KEY_CENTERXY.equals(key)) {
    		String centerxy = value.toString();
    		// Example: "116.3,39.9" gives Coordinate(116.3f, 39.9f). With no comma, or a comma at
    		// position 0, the center stays unset. A non-numeric half throws NumberFormatException.
    		if (centerxy != null) {
    			int idx = centerxy.indexOf(',');
    			if (idx > 0) {
    				float x = Float.parseFloat(centerxy.substring(0, idx));
    				float y = Float.parseFloat(centerxy.substring(idx + 1));
    				target.setCenter(new Coordinate(x, y));
    			}
    		}
    	} else if (KEY_LEVEL.equals(key)) {
    		target.setLevel(Integer.parseInt(value.toString()));
    	}
    }
}
