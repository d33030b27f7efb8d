/*
 * Pairs a parsed transfer scheme with an interim result; both start null.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.domain.interim.InterimResult;

public class BusSchemeResult {
	public BusScheme			schema					= null;
	public InterimResult		interimResult			= null;
}
