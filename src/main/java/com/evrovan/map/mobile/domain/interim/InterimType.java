/*
 * Two constants that tell the start side apart from the end side.
 */
package com.evrovan.map.mobile.domain.interim;

public enum InterimType {
	Start, End
}
