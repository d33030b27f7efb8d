package com.evrovan.map.mobile.bus.inter;

import com.evrovan.map.mobile.bus.domain.BusTransferResult;
import com.evrovan.map.mobile.bus.domain.BusTransferSchemeRequest;

/**
 * Both methods fill the caller-supplied ret instead of returning a result. Check the boolean
 * before reading ret.
 */
public interface BusTransferQuery {

    /***
     * 根据用户地点提交的公交提交结果
     * @param ret 提交的查询结构
     * @param query 查询请求
     * @return 是否成功
     */
    public boolean queryScheme(BusTransferResult ret, BusTransferSchemeRequest query);
    
    /***
     * 根据查询id获得结果
     * @param ret 用于返回结果的数据
     * @param requestStr 结果id
     * @return 是否成功
     */
    public boolean queryDetail(BusTransferResult ret, String requestStr, int page);
    
    
    
}
