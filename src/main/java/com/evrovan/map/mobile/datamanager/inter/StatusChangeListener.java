package com.evrovan.map.mobile.datamanager.inter;

/**
 * Single-callback listener; the new status is a plain int code.
 */
public interface StatusChangeListener {
	/**
	 * 状态改变
	 * @param newStatus 改变后的状态
	 */
	void statusChanged(int newStatus);
}
