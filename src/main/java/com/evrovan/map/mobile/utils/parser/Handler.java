package com.evrovan.map.mobile.utils.parser;

/**
 * Json解析器Parser的节点处理接口Handler
 * 
 * Parser在解析Json对象并转化为Bean时，主要的工作是解析属性和创建子对象，分别使用{@link #handleAttribute(Object, String, Object)}和{@link #createHandlerForKey(String)}。
 * 当JSON对象有自身属性时，使用{@link #handleAttribute(Object, String, Object)}，保存到bean的属性中；
 * 
 * @param <T>
 */
public interface Handler<T> {
    /**
     * 准备要解析的Json对象，返回该对象类型的实例化对象
     * @return
     */
    public T onPrepare();
    
    /**
     * 是否跳过不解析key代表的节点
     * @param key
     * @return
     */
    public boolean skip(String key);
    
    /**
     * 通过键值创建子对象的Handler
     * <p/>
     * 返回null时，该键对应的值作为属性交给{@link #handleAttribute(Object, String, Object)}处理
     *
     * @param key
     * @return
     */
    public Handler<?> createHandlerForKey(String key);
    
    /**
     * 当JSON对象有当前对象自身属性时，对其进行解析，并保存到bean中
     * @param bean
     * @param key
     * @param value
     */
    public void handleAttribute(T bean, String key, Object value);
    
    /**
     * 当Parser解析完一个子对象时，将子对象的解析结果交给父对象
     * @param bean
     * @param key
     * @param type
     */
    public void onParsingChildComplete(T bean, String key, Object type); 
    
    /**
     * 当所有属性和子对象的解析都完毕时，对Bean做最终处理
     * @param bean
     */
    public void onHandleComplete(T bean);
}
