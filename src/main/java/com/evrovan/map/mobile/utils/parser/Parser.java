/*
 * Turns a JSON object into an object graph by walking its keys recursively, one handler per object
 * level. The handler's onPrepare creates the target before any key is visited. For each key the
 * handler may skip it or supply a child handler. With a child handler, the nested object is parsed
 * with it and the result is passed back through onParsingChildComplete; otherwise the raw value
 * goes to handleAttribute. onHandleComplete runs after every key. An optional rootKey starts the
 * walk at a nested object.
 */
package com.evrovan.map.mobile.utils.parser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析器<br/>
 * 创建JSON解析器，首先必须创建Handler实例。Handler可以直接使用，也可以通过继承实现需要的功能方法。<br/>
 * 创建Parser的实例，需要传入Handler实例或者Handler和根节点。<br/>
 * 
 */
public class Parser<T> {

    private Handler<T> rootHandler;
    /**
     * Null means the whole object is parsed.
     */
    private String rootKey;

    /**
     * 默认构造方法，root为rootHandler，没有跳转节点<br/>
     *
     * @param rootHandler 根Handler
     */
    public Parser(Handler<T> rootHandler) {
        this(rootHandler, null);
    }

    /**
     * 根Handler和跳转节点的构造函数<br/>
     *
     * @param rootHandler 根Handler
     * @param rootKey 跳转节点
     */
    public Parser(Handler<T> rootHandler, String rootKey) {
        this.rootHandler = rootHandler;
        this.rootKey = rootKey;
    }

    /**
     * 解析方法<br/>
     *
     * @param jsonStr 要解析的json字符串
     * @return 根据传入的Handler的实际类型返回，最适合的类型由Handler内部确定<br/>
     * @throws JSONException 当jsonStr解析成JSONObject的过程中发生异常时抛出
     */
    public T parse(String jsonStr) throws JSONException {
        return parse(new JSONObject(jsonStr));
    }

    /**
     * 解析已经解析成JSONObject后的方法，如果已经解析成JSONObject，直接调用该方法，避免重复解析<br/>
     *
     * @param json 已经解析为JSONObject的json对象
     * @return 根据传入的Handler的实际类型返回，最适合的类型由Handler内部确定<br/>
     * @throws JSONException 解析json对象过程中出现异常，抛出该异常，可能原因是json对象根据传入的key，无法解析出json子对象
     */
    @SuppressWarnings("unchecked")
    public T parse(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when rootKey is missing or not an object. The
        // unchecked cast returns whatever rootHandler.onPrepare produced.
        return (T) parse(rootKey != null ? json.getJSONObject(rootKey) : json, rootHandler);
    }

    /**
     * 核心解析，递归方式解析json对象，必须通过这种方式，才能分配到合适的Handler。
     * 如果json对象有属性域，使用Handler的handleAttribute方法解析
     * 如果解析json 子对象，根据createHandlerForKey是否返回Handler，回调Handler的handleAttribute或者onParsingChildComplete方法
     * @param json 要解析的json对象
     * @param handler json对象对应的handler
     * @return 返回解析的结果,
     * @throws JSONException
     */
    private Object parse(JSONObject json, Handler handler) throws JSONException {
        Object target = null;
        Iterator it = json.keys();
        // In this case null is returned without calling onPrepare or onHandleComplete.
        if (it == null) {
            return target;
        }
        target = handler.onPrepare();
        while (it.hasNext()) {
            String key = it.next().toString();
            if(handler.skip(key)){continue;}
            Handler childHandler = handler.createHandlerForKey(key);
            if(childHandler == null){
                // A string that is "null" once trimmed is dropped, so " null " never arrives.
                // Other strings are passed untrimmed. JSONObject.NULL is not a String, so it still
                // reaches handleAttribute.
                Object value = json.get(key);
                if(value instanceof String){
                	String trimValue = ((String)value).trim();
                    // 值为"null"的字符串属性不处理
                    if(!"null".equals(trimValue)){
                    	handler.handleAttribute(target, key, value);
                    }
                    continue;
                }
                handler.handleAttribute(target, key, value);
                continue;
            }
            // A child handler requires the value to be an object; an array or scalar here throws
            // JSONException and ends the whole parse.
            JSONObject childJson = json.getJSONObject(key);
            // Recursion goes as deep as the JSON nesting.
            Object child = parse(childJson, childHandler);

            // resolve child object
            handler.onParsingChildComplete(target, key, child);

        }
        //    for all attribute and object parse complete
        handler.onHandleComplete(target);
        // Null when onPrepare returns null, as in AbstractHandler; the callbacks above then
        // received a null target.
        return target;
    }
    
}
