/*
 * Wraps a line/stop search response: an area, a list of entries that starts empty, an error flag
 * that starts false and a current-result index.
 */
package com.evrovan.map.mobile.bus.domain;

import java.util.ArrayList;

public class BusLineStationResult {
	public String	m_area;
	public ArrayList<BusLineStation>	m_nodes	= new ArrayList<BusLineStation>();
	public boolean          error   = false;
	public int              m_curResult;
}
