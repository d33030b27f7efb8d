/*
 * Builds the URL for a nearby-bus query around either a coordinate or a data id.
 */
package com.evrovan.map.mobile.bus.queryparams;

import com.evrovan.map.mobile.geometry.Coordinate;

public class AroundBusQueryParams {

    public String mapTool = "search5.ArroundBus";

    public String dataId = null;
    public Coordinate geo = null;

    public String makeUrl(String serverUrl) {
                // dataId=99384
                // geo !=null geo=x,y
        StringBuffer urlbuff = new StringBuffer(serverUrl);
        urlbuff.append("?hidden_MapTool=" + mapTool);
        // geo wins whenever it is set, and dataId is then ignored. With geo null and dataId "7",
        // the URL ends "?hidden_MapTool=search5.ArroundBus&dataid=7&cb=cb".
        if (geo != null) {
            urlbuff.append("&x=" + geo.getX());
            urlbuff.append("&y=" + geo.getY());
        } else {
            urlbuff.append("&dataid=" + dataId);
        }
        urlbuff.append("&cb=cb");
        return urlbuff.toString();
    }
}
