/*
 * An Intent subclass that holds extra key names, plus helpers that read a coordinate back from the
 * geo x and y extras.
 */
package com.evrovan.map.android.maps.pad.utils;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.map.mobile.geometry.Coordinate;

public class SogouMapIntent extends Intent {
    public static final String EXTRA_DATAID = "extra.dataid";
    public static final String EXTRA_CAPTION = "extra.caption";
    public static final String EXTRA_GEO_X = "extra.geo.x";
    public static final String EXTRA_GEO_Y = "extra.geo.y";
    public static final String EXTRA_LEVEL = "extra.level";
    
    public static final String EXTRA_INPUT_TYPE = "extra.input.type";
    public static final String EXTRA_INPUT_NAME = "extra.input.name";
    public static final String EXTRA_CITY = "extra.city";
    public static final String EXTRA_INPUT_SOURCE = "extra.input.source";
    
    public static final String EXTRA_RESULT_SHOW_TYPE = "extra.result.show.type";
    public static final String EXTRA_RESULT_SHOW_IDX = "extra.result.show.idx";
    public static final String EXTRA_RESULT_RELOAD = "extra.result.reload";
    
    public static final String SOURCE_PAGE = "extra.source.page";
    public static final String EXTRA_FROM_LINK = "extra.from.link";
    
    public static Coordinate getGeo(Intent intent) {
        return getGeo(intent == null ? null : intent.getExtras());
    }
    
    /**
     * Both extras are read as floats with -1 as the default, and a coordinate is built only when
     * neither is -1. A null intent, null extras, a missing extra or a real value of exactly -1 all
     * give null. For x 12.5 and y 3.0 the result is Coordinate(12.5, 3.0).
     */
    public static Coordinate getGeo(Bundle extras) {
        if (extras == null) {
            return null;
        }
        
        float x = extras.getFloat(SogouMapIntent.EXTRA_GEO_X, -1);
        float y = extras.getFloat(SogouMapIntent.EXTRA_GEO_Y, -1);
        if (x == -1 || y == -1) {
            return null;
        }
        else {
            return new Coordinate(x, y);
        }
    }
}
