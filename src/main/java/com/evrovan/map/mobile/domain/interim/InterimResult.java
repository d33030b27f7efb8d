/*
 * Pairs the start and end query results; both are null until assigned.
 */
package com.evrovan.map.mobile.domain.interim;

public class InterimResult {
	public InterimItem start = null;
	public InterimItem end = null;
}
