/*
 * Builds the URL for one bus line's details, keyed by busLineUid.
 */
package com.evrovan.map.mobile.bus.queryparams;

// 搜索公交线路详情
public class BusLineQueryParams {

    public String hiddenAppId = "1361";
    public String mapTool = "busex2.BusLineClustringList";
    public String descType = "UID,,";
    public String busLineUid;

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_APPID=" + hiddenAppId);
        urlbuff.append("&hidden_MapTool=" + mapTool);
        // With busLineUid "L1" the variant reads
        // "FeatureDescType==UID,,!!BusLineUid==L1!!JsonFlag==1". The uid is not escaped, so it
        // must not contain "!!", "==" or characters that are special in a URL.
        urlbuff.append("&hidden_Variant=FeatureDescType==" + descType);
        urlbuff.append("!!BusLineUid==" + busLineUid);
        urlbuff.append("!!JsonFlag==1");
        urlbuff.append("&hidden_DISABLEQDS=true");
        return urlbuff.toString();
    }

}
