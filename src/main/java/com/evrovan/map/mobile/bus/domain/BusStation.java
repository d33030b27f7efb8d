/*
 * Holder for one stop: ids, owning line, caption and position.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

public class BusStation {
	public String			m_id;
	public String			m_dataid;
    public BusLine			m_line;
    public String			m_caption;
    public Coordinate		m_coord;
}
