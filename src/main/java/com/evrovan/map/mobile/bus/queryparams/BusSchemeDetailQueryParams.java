/*
 * Builds the URL that fetches one transfer scheme's details, from a group id, an id list, a city,
 * and the start and end names and points.
 */
package com.evrovan.map.mobile.bus.queryparams;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

/***
 * 公交换乘中获得detail数据所使用的请求
 * 
 */
public class BusSchemeDetailQueryParams {

    public String mapTool = "busex2.BusQueryDetails";
    /**
     * groupid and idList are sent unescaped, so idList must not contain "!!" or "==".
     */
    public int groupid = 0;
    // groupid==0!!idlist==0:0100000000000000000000!!city==北京!!startname==北京林业大学(南门)!!endname==圆明园遗址(西门)!!startxy==12728275,4858313!!endxy==12722117,4860001!!subtime==0
    public String idList;;
    /**
     * city and the two names default to "" so they can go through URLEscape.escapeTwice without
     * the caller setting them.
     */
    public String city = "";
    public String startName = "";
    public String endName = "";
    /**
     * startGeo and endGeo must both be non-null before makeUrl runs, because their coordinates are
     * read directly. A null one throws NullPointerException.
     */
    public Coordinate startGeo;

    public Coordinate endGeo;

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_MapTool=" + mapTool);
        urlbuff.append("&hidden_Variant=groupid==" + groupid);
        urlbuff.append("!!idlist==" + idList);
        urlbuff.append("!!city==" + URLEscape.escapeTwice(city));
        urlbuff.append("!!startname==" + URLEscape.escapeTwice(startName));
        urlbuff.append("!!endname==" + URLEscape.escapeTwice(endName));
        // Each point goes out as "x,y" in the order getX then getY.
        urlbuff.append("!!startxy==" + startGeo.getX() + "," + startGeo.getY());
        urlbuff.append("!!endxy==" + endGeo.getX() + "," + endGeo.getY());
        // subtime is always sent as 0.
        urlbuff.append("!!subtime==0");
        urlbuff.append("&hidden_DISABLEQDS=true");
        return urlbuff.toString();
    }

}
