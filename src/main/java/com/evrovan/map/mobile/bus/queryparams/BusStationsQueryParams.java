/*
 * Builds the URL that lists stations for a given station id, using UID as the description type.
 */
package com.evrovan.map.mobile.bus.queryparams;

public class BusStationsQueryParams {

    public String hiddenAppId = "1361";
    public String mapTool = "busex2.ClusteringList";
    public String descType = "UID,,";

    public String stationId;

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_APPID=" + hiddenAppId);
        urlbuff.append("&hidden_MapTool=" + mapTool);
        urlbuff.append("&hidden_Variant=FeatureDescType==" + descType);
        // stationId is appended unescaped as FeatureDesc, so it must not contain "!!", "==" or
        // URL-special characters. If it is never set, the text "null" is sent.
        urlbuff.append("!!FeatureDesc==" + stationId);
        urlbuff.append("!!JsonFlag==1");
        urlbuff.append("&hidden_DISABLEQDS=true");
        return urlbuff.toString();
    }

}
