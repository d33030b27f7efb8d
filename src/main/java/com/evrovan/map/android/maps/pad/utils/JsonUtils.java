/*
 * Fills a bean from a JSONObject by reflection. Each public one-argument method whose name starts
 * with set is matched to a JSON key equal to the rest of its name, ignoring case. Scalar values go
 * through BeanUtils.convertValue. When that returns null, the parameter type is built with its
 * public no-argument constructor and filled by a recursive inject on the value's JSON text. Array
 * parameters are filled element by element the same way. Any reflection or parse failure is
 * swallowed, leaving that property unset.
 */
package com.evrovan.map.android.maps.pad.utils;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json相关工具类
 */
public class JsonUtils {
    public static void inject(Object target, JSONObject jsonObj) throws JSONException
    {
        Class<?> clazz = target.getClass();
        for(Method method : clazz.getMethods())
        {
            String methodName = method.getName();
            Class[] parTypes = method.getParameterTypes();
            
            if(methodName != null && methodName.startsWith("set") && parTypes.length == 1)//只接收set方式的单参数函数
            {
                Class<?> parType = parTypes[0];
                // For setCityName the key is CityName, which also matches a JSON key cityname or
                // CITYNAME.
                String propertyKey = methodName.substring(3);//真实属性名称
                // 忽略大小写查找属性名称
                String value = null;
                Iterator<String> iter = jsonObj.keys();
                while(iter.hasNext())
                {
                    String jsonKey = iter.next();
                    if(propertyKey.equalsIgnoreCase(jsonKey))
                    {
                        value = jsonObj.getString(jsonKey);
                        // Only the first matching key is used. The value is taken as a string, so
                        // nested objects and arrays arrive as JSON text and are parsed again
                        // below.
                        break;
                    }
                }

                if(value != null)
                {
                    if(!parType.isArray())
                    {
                        tryInjectNonArray(method, target, parType, value);
                    }
                    else
                    {
                        // For an array parameter such as String[], a value like ["a","b"] becomes
                        // a new two-element array, and the setter is then called once with it.
                        JSONArray jsonArray = new JSONArray(value);
                        Class<?> componentType = parType.getComponentType();
                        Object array = Array.newInstance(componentType, jsonArray.length());
 
                        for (int i=0; i < jsonArray.length(); i++)
                        {
                            String element = jsonArray.getString(i);
                            tryInjectArray(array, i, componentType, element);
                        }
 
                        try
                        {
                            method.invoke(target, new Object[] { array });
                        }
                        catch (Throwable e)
                        {
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A slot whose element cannot be converted or built keeps the array's default: null for object
     * types, zero or false for primitives.
     */
    private static void tryInjectArray(Object array, int index, Class<?> parType, String value) {
        Object valueObject = BeanUtils.convertValue(parType, value);
        if (valueObject != null) {
            try {
                Array.set(array, index, valueObject);
            }
            catch (Throwable e) {
            }
        }
        else {
            try {
                Constructor<?> cons = parType.getConstructor();
                if (cons != null) {
                    Object nObj = cons.newInstance();
                    JSONObject jObj = new JSONObject(value);
                    inject(nObj, jObj);
                    
                    Array.set(array, index, nObj);
                }
            }
            catch (Throwable e) {
            }
        }
    }
    
    /**
     * Uses the same fallback as tryInjectArray, but passes the result straight to the setter. If
     * nothing can be built, the setter is not called.
     */
    private static void tryInjectNonArray(Method setter, Object target, Class<?> parType, String value) {
        Object valueObject = BeanUtils.convertValue(parType, value);
        if (valueObject != null) {
            try {
                setter.invoke(target, valueObject);
            }
            catch (Throwable e) {
            }
        }
        else {
            try {
                Constructor<?> cons = parType.getConstructor();
                if (cons != null) {
                    Object nObj = cons.newInstance();
                    JSONObject jObj = new JSONObject(value);
                    inject(nObj, jObj);
                    
                    setter.invoke(target, nObj);
                }
            }
            catch (Throwable e) {
            }
        }
    }
}
