/*
 * Mutable bag of public query parameters with defaults, including type, description and name for
 * the start and end points, a tactic, a level and a map bound. Callers fill these fields directly.
 */
package com.evrovan.map.android.maps.pad.domain;

import com.evrovan.map.mobile.geometry.Bound;

/*
 * query参数
 */
public class QueryParams {
    // appId
    public String appId = "1361";

    public String mapTool = null;

    // 起点属性类型
    public String startType = null;

    // 起点描述
    public String startDesc = null;

    // 起点名称
    public String startName = null;

    // 终点属性类型
    public String endType = null;

    // 终点描述
    public String endDesc = null;

    // 终点名称
    public String endName = null;

    // 方案策略，默认值为0
    public int tactic = 0;

    public String what = null;

    public int exactRoute = 1;

    public String resultOrder = null;

    public byte geomType = 0x7;
    
    public int level ;
    
    public Bound bound ;


}
