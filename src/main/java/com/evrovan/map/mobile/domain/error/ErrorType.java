/*
 * Three error kinds: netError, parseError and enginError.
 */
package com.evrovan.map.mobile.domain.error;

public enum ErrorType {

	netError,
	parseError,
	enginError;
}
