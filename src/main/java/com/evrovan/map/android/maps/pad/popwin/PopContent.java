/*
 * Contract for popup bodies: start a query and report size.
 */
package com.evrovan.map.android.maps.pad.popwin;

public interface PopContent {
	public void doQuery();
	public int getW();
	public int getH();
}
