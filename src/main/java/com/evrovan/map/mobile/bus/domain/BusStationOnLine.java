/*
 * Holder for a stop as listed on a line; order, transfer flag and transfer line are kept as raw
 * strings.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

public class BusStationOnLine {
	public String			m_id;
	public String			m_dataid;
    public String			m_caption;
	public String			m_stopOrder;
	public String			m_transFlag;
	public String			m_transline;
    public Coordinate		m_coord;
}
