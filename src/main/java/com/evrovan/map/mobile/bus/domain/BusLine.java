/*
 * Public-field holder for one bus line; every value except the stop list is kept as a raw string,
 * so fare, times and length need parsing before any arithmetic.
 */
package com.evrovan.map.mobile.bus.domain;

import java.util.ArrayList;

public class BusLine {
	public String			m_id;
	public String			m_city;
	public String			m_caption;
	public String			m_carfare;
	public String			m_isunitarycarfare;
	public String			m_dataid;
	public String			m_coords;
	public String			m_startTime;
	public String			m_endTime;
	public String			m_len;
	/**
	 * Created empty with each line, so stops can be appended without a null check.
	 */
	public ArrayList<BusStationOnLine>	m_stops		= new ArrayList<BusStationOnLine>();
	public String m_levels;

}
