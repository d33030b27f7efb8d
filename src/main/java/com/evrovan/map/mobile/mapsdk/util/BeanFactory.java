/*
 * Keeps one static map from a type to a shared instance. Loading the class fills it with a thread
 * pool executor and a query implementation. getBean reads from the map and registBean adds or
 * replaces entries in the same map.
 */
package com.evrovan.map.mobile.mapsdk.util;

import com.evrovan.map.mobile.mapsdk.query.Query;
import com.evrovan.map.mobile.mapsdk.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Bean的工厂类
 */
public class BeanFactory {

    private static HashMap<Class<?>, Object> beans = new HashMap<Class<?>, Object>();

    static {
        // Four core threads, at most ten, and idle extra threads end after thirty seconds. The
        // queue has no bound, so waiting tasks queue up instead of starting threads beyond the
        // core four.
        Executor executor = new ThreadPoolExecutor(4, 10, 30000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        beans.put(Executor.class, executor);

        Query query = new QueryImpl();
        beans.put(Query.class, query);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> clazz) {
        T result = null;

        // Returns null for a null key, for a key that is not an interface, for a key that is not
        // registered, or when the stored object is not an instance of the key.
        if (clazz != null && clazz.isInterface()) {
            Object obj = beans.get(clazz);
            if (obj != null && clazz.isAssignableFrom(obj.getClass())) {
                result = (T) obj;
            }
        }

        return result;
    }

    public static <T> boolean registBean(Class<T> clazz, Object obj) {
        boolean result = false;
        // An object registered under a type it does not implement is refused with false.
        // Registering the same type twice replaces the earlier object.
        if (obj != null && clazz != null && clazz.isAssignableFrom(obj.getClass())) {
            beans.put(clazz, obj);
            result = true;
        }
        return result;
    }
}
