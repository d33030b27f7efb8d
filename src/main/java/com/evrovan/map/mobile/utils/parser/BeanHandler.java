package com.evrovan.map.mobile.utils.parser;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 最基本的Handler，提供map方法，仅仅支持属性<br/>
 *
 */
public class BeanHandler<T> extends AbstractHandler<T> {

    private Map<String, String> keyMap;

    /**
     * attr is the JSON key and field is the bean property given to BeanUtils.inject. Mapping the
     * same attr again replaces the field.
     */
    protected void map(String attr, String field){
        if (keyMap == null){
            keyMap = new HashMap<String, String>();
        }
        keyMap.put(attr, field);
    }

    @Override
    public void handleAttribute(T target, String key, Object value) {
        if (keyMap != null && keyMap.containsKey(key) && value != JSONObject.NULL){
            // Unmapped keys and JSON nulls are ignored. The value is passed as toString, so
            // nested JSON arrives as text.
            BeanUtils.inject(target, keyMap.get(key), value.toString());
        }
    }
}
