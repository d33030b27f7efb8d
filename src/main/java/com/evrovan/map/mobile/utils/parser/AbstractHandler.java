/*
 * Gives every handler callback a do-nothing default so subclasses override only what they use.
 * Because onPrepare returns null, a subclass that needs a target object must override it. Because
 * createHandlerForKey returns null, every value goes to handleAttribute by default.
 */
package com.evrovan.map.mobile.utils.parser;

/**
 * 抽象的Handler，实现Handler接口的抽象基类，为接口所有方法提供默认的空实现。<br/>
 * 继承自AbstractHandler，子类可以只实现自己需要的接口方法。<br/>
 *
 */
public abstract class AbstractHandler<T> implements Handler<T> {

    /**
     * 准备要解析的JSON对象，返回该对象类型的实例化对象<br/>
     * 默认返回null<br/>
     */
    @Override
    public T onPrepare() {
        return null;
    }

    /**
     * @see Handler#skip
     */
    @Override
    public boolean skip(String key) {
        return false;
    }

    /**
     * @see Handler#createHandlerForKey(String)
     */
    @Override
    public Handler<?> createHandlerForKey(String key) {
        return null;
    }

    /**
     * @see Handler#handleAttribute
     */
    @Override
    public void handleAttribute(T target, String key, Object value) {
    }

    /**
     * @see Handler#onParsingChildComplete(Object, String, Object)
     */
    @Override
    public void onParsingChildComplete(T target, String key, Object child) {
    }

    @Override
    public void onHandleComplete(T target) {
    }
}
