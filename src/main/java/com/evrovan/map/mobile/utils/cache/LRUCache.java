/*
 * Size-bounded cache over an access-ordered LinkedHashMap. put and setCacheSize trim the least
 * recently used entries beyond cacheSize. The listener hears of each value dropped by replacement,
 * by trimming or by clear. Reads, writes and CacheNode.use all lock on the cache object.
 */
package com.evrovan.map.mobile.utils.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存<br/>
 * 超出容量时移除最久未使用的节点，移除和清空时通知监听者
 */
public class LRUCache<Key, Value> {

    private int cacheSize;

    /**
     * The true flag orders iteration from least to most recently accessed, so trim removes entries
     * from the front.
     */
    private final LinkedHashMap<Key, CacheNode> nodes = new LinkedHashMap<Key, CacheNode>(16, 0.75f, true);

    private LRUCacheListener<Value> listener;

    public LRUCache(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public synchronized void put(Key key, Value value) {
        CacheNode old = nodes.put(key, new CacheNode(key, value));
        // Replacing a key with the same value object sends no notice; a different value notifies
        // for the old one.
        if (old != null && old.value != value) {
            removed(old.value);
        }
        trim();
    }

    public synchronized boolean containsKey(Key key) {
        return nodes.containsKey(key);
    }

    /**
     * @return 缓存容量
     */
    public synchronized int size() {
        // Returns the capacity, not the number of entries held.
        return cacheSize;
    }

    public synchronized void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        trim();
    }

    public synchronized void clear() {
        // The listener runs for every value, while the lock is held, before the map is emptied.
        for (CacheNode node : nodes.values()) {
            removed(node.value);
        }
        nodes.clear();
    }

    public void setLRUCacheListener(LRUCacheListener<Value> listener) {
        this.listener = listener;
    }

    /**
     * @return 缓存节点表（按使用先后排列）
     */
    public Map<Key, CacheNode> getNodes() {
        // Returns the live map itself; changes made through it bypass trimming and the listener.
        return nodes;
    }

    private void trim() {
        Iterator<CacheNode> it = nodes.values().iterator();
        // A cacheSize of 0 or below empties the cache completely.
        while (nodes.size() > cacheSize && it.hasNext()) {
            Value value = it.next().value;
            it.remove();
            removed(value);
        }
    }

    private void removed(Value value) {
        if (listener != null) {
            listener.onCacheNodeRemoved(value);
        }
    }

    /**
     * 缓存节点
     */
    public class CacheNode {
        private final Key key;
        private final Value value;

        CacheNode(Key key, Value value) {
            this.key = key;
            this.value = value;
        }

        public Value getValue() {
            return value;
        }

        /**
         * 标记为最近使用
         */
        public void use() {
            synchronized (LRUCache.this) {
                // A get on an access-ordered map moves the key to the most recent end. If the key
                // was already removed, nothing changes.
                nodes.get(key);
            }
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
