package com.evrovan.map.mobile.utils.cache;

/**
 * 缓存监听接口<br/>
 *
 */
public interface LRUCacheListener<Value> {
    /**
     * 移除缓存时，提供移除的缓存对象用于业务处理<br/>
     *
     * @param value 被移除的缓存对象
     */
    void onCacheNodeRemoved(Value value);
}
