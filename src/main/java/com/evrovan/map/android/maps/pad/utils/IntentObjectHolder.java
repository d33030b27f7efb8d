/*
 * Keeps objects in one process-wide map under random UUID keys, so an Intent can carry just the
 * key in an extra and the receiver can look the object up again. get leaves the entry in place,
 * retrive removes it, and cleanup drops every entry.
 */
package com.evrovan.map.android.maps.pad.utils;

import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IntentObjectHolder {
    public static final String EXTRA_OBJECT_UUID = "extra.holder.object.uuid";

    private static IntentObjectHolder instance = new IntentObjectHolder();
    
    /**
     * ConcurrentHashMap accepts no null values, so save(null) throws NullPointerException.
     */
    private Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
    
    private IntentObjectHolder() {  }
    
    public static IntentObjectHolder getInstance() {
        return instance;
    }
    
    public String save(Object obj) {
        String uuid = UUID.randomUUID().toString();
        objects.put(uuid, obj);
        return uuid;
    }

    public String save(Object obj, Intent intent) {
        String uuid = save(obj);
        intent.putExtra(EXTRA_OBJECT_UUID, uuid);
        return uuid;
    }
    
    public Object get(String uuid) {
        return objects.get(uuid);
    }
    
    public Object retrive(String uuid) {
        return objects.remove(uuid);
    }
    
    public void  cleanup() {
        objects.clear();
    }
    
    /**
     * Throws IllegalArgumentException when the extra is absent. A key that is unknown, already
     * retrieved or cleared gives null, and the entry is not removed here.
     */
    public static Object getFromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_OBJECT_UUID)) {
            throw new IllegalArgumentException("No '" + EXTRA_OBJECT_UUID + "' found in intent");
        }
        String uuid = intent.getStringExtra(EXTRA_OBJECT_UUID);
        return getInstance().get(uuid);
    }
    
}
