/*
 * Builds the URL that asks for the bus lines passing one station, identified by stationId.
 */
package com.evrovan.map.mobile.bus.queryparams;

// 根据站点id查询经过该站的公交线路列表
public class BusLineByStationQueryParams {

    public String mapTool = "busex2.BusStoptoLine";
    public String stationId;

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_MapTool=" + mapTool);
        // hidden_Variant carries several sub-parameters joined by "!!", each as name==value.
        // stationId goes in unescaped, so it must not contain those separators or URL-special
        // characters.
        urlbuff.append("&hidden_Variant=BusStopId==" + stationId);
        urlbuff.append("!!JsonFlag==1");
        urlbuff.append("&hidden_DISABLEQDS=true");
        return urlbuff.toString();
    }

}
