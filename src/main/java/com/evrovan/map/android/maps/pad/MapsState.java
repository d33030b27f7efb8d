/*
 * Returns the element scale size unchanged.
 */
package com.evrovan.map.android.maps.pad;

public class MapsState {
	
	/**
	 * @return the size
	 */
	public static int getSize(int scaleSizeOfElements) {
		return scaleSizeOfElements;
	}

}
