/*
 * Defines leveled logging with DEBUG 0, INFO 1 and ERROR 2. Each level takes a plain string or a
 * key-value map, isEnable answers per level, and setLocation supplies a location.
 */
package com.evrovan.map.mobile.mapsdk.log;

import java.util.Map;

public interface Logger {
    public final static int DEBUG = 0;
    public final static int INFO = 1;
    public final static int ERROR = 2;
    public final static String UVID_KEY = "sogou.map.uvid.key";

    public void debug(String str);

    public void debug(Map<String, String> params);

    public void info(String str);

    public void info(Map<String, String> params);

    public void error(String str);

    public void error(Map<String, String> params);

    public boolean isEnable(int level);

    public void setLocation(String location);

}
