/*
 * Marks an object that exposes an afterAssembled() callback.
 */
package com.evrovan.map.mobile.ioc;

public interface InitializingBean {
	
	public void afterAssembled();

}
