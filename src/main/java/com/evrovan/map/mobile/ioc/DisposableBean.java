/*
 * Marks an object that exposes a dispose() hook for teardown.
 */
package com.evrovan.map.mobile.ioc;

public interface DisposableBean {
	
	public void dispose();

}
