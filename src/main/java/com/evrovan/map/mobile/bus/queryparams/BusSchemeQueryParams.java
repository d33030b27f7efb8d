/*
 * Builds the URL for a bus transfer search between a start and an end. Routing preference, paging,
 * result limits, city and endpoint descriptions are all packed into one hidden_Variant parameter.
 */
package com.evrovan.map.mobile.bus.queryparams;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

/**
 * 公交换乘的请求结构
 * 
 */

public class BusSchemeQueryParams {

    /**
     * The tactic codes are distinct powers of two (2, 4, 8), and the chosen one is sent as its
     * decimal value.
     */
    public static final int TACTIC_LESS_TRANSFER = 2;
    public static final int TACTIC_LESS_WALK = 4;
    public static final int TACTIC_FASTEST = 8;
    /**
     * makeUrl does not read these TYPE_ codes. startType and endType are Strings and are appended
     * as they are.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_ID = 1;
    public static final int TYPE_COORDINATE = 2;

    public String queryFlag = "NORMAL";
    public String mapTool = "busex2.QueryBusTransfer";
    /**
     * 2 less transfer : 少换乘 4 less walk: 少步行 8最快捷
     */
    public int tactic = TACTIC_FASTEST;
    public int pageSize = 10;
    public int pageNum = 1;
    public int recordNum = 30;
    public int maxNum = 10;
    /**
     * maxDist defaults to "", which sends "MaxDist==" with an empty value.
     */
    public String maxDist = "";
    public int exactRoute = 1;
    public int swLimit = 0;
    public String city;
    public String startType;
    public String startDesc;
    public String startName = "";
    public String endType;
    public String endDesc;
    public String endName = "";
    /**
     * makeUrl does not add bound to the URL.
     */
    public Bound bound = null;

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_MapTool=" + mapTool);

        urlbuff.append("&hidden_Variant=QueryFlag==" + queryFlag);
        // The key is spelled "Tatic" here, and this is the text placed in the URL.
        urlbuff.append("!!Tatic==" + tactic); // 8 fastest route
        // Page is sent as "pageSize,pageNum", so the defaults give "10,1". This is the reverse of
        // the ResultOrder order in BusLineStationQueryParams.
        urlbuff.append("!!Page==" + pageSize + "," + pageNum);
        urlbuff.append("!!RecordNum==" + recordNum);
        urlbuff.append("!!MaxNum==" + maxNum);
        urlbuff.append("!!MaxDist==" + maxDist);
        urlbuff.append("!!SWLimit==" + swLimit);
        // city, startDesc, endDesc and both names go through URLEscape.escapeTwice, while the
        // FType values are not escaped. city, startDesc and endDesc have no default, so the caller
        // sets them.
        urlbuff.append("!!City==" + URLEscape.escapeTwice(city));
        urlbuff.append("!!FType1==" + startType);
        urlbuff.append("!!FDesc1==" + URLEscape.escapeTwice(startDesc));
        urlbuff.append("!!FType2==" + endType);
        urlbuff.append("!!FDesc2==" + URLEscape.escapeTwice(endDesc));
        urlbuff.append("!!StartName==" + URLEscape.escapeTwice(startName));
        urlbuff.append("!!EndName==" + URLEscape.escapeTwice(endName));
        urlbuff.append("!!ExactRoute==" + exactRoute);
        urlbuff.append("&hidden_DISABLEQDS=true");

        return urlbuff.toString();
    }

}
