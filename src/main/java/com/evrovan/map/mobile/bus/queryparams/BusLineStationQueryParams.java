/*
 * Builds a paged URL that searches bus line stations by keyword within a city.
 */
package com.evrovan.map.mobile.bus.queryparams;

import com.evrovan.map.mobile.utils.android.utils.URLEscape;

// 搜索公交线路站点信息
public class BusLineStationQueryParams {

    public String hiddenAppId = "1361";
    public String mapTool = "busex2.BusInfo";
    public String descType = "Name,,";
    public String keyword;
    public String city;
    /**
     * pageSize and pageNum go into ResultOrder as "pageNum,pageSize", so the defaults send "1,30".
     */
    public int pageSize = 30;
    public int pageNum = 1;
    public String idType = "Line";

    public String makeUrl(String serverUrl) {
        StringBuffer urlbuff = new StringBuffer();
        urlbuff.append(serverUrl);
        urlbuff.append("?cb=cb");
        urlbuff.append("&hidden_APPID=" + hiddenAppId);
        urlbuff.append("&hidden_MapTool=" + mapTool);
        urlbuff.append("&hidden_Variant=FeatureDescType==" + descType);
        // The keyword passes through URLEscape.escapeTwice and is then tagged ":ALL". Both keyword
        // and city should be set before makeUrl is called.
        urlbuff.append("!!FeatureDesc==" + URLEscape.escapeTwice(keyword) + ":ALL");
        urlbuff.append("!!ResultOrder==" + pageNum + "," + pageSize);
        urlbuff.append("!!IdType==" + idType);
        urlbuff.append("!!City==" + URLEscape.escapeTwice(city));

        return urlbuff.toString();
    }
}
