/*
 * Looks up objects by name, optionally as a given type, and supports disposal.
 */
package com.evrovan.map.mobile.ioc;

public interface BeanFactory {
	
	public void dispose();

	public Object getBean(String name);

	public <T> T getBean(String key, Class<T> clazz);
}
