/*
 * Result of a transfer search, tagged MIDDLE or FINAL in type, carrying a scheme, interim start
 * and end items and an error message.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.domain.interim.InterimItem;

public class BusTransferResult {
	public static final String RESULT_TYPE_MIDDLE = "MIDDLE";
	public static final String RESULT_TYPE_FINAL = "FINAL";
	public String				type;
	public BusScheme			schema					= null;
	public InterimItem		interimStart			= null;
	public InterimItem			interimEnd				= null;
	public String errorMsg = null;
}
