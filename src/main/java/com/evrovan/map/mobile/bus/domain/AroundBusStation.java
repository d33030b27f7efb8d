/*
 * Plain holder for one nearby stop: two ids, stop and line names and a position, all null until
 * set.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

public class AroundBusStation {
	public String			id1		= null;
	public String			id2		= null;
	public String			stationName	= null;
	public String			lineName	= null;
	public Coordinate		geo		= null;
}
