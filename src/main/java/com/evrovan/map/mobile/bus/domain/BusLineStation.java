/*
 * Holds one entry of a line-or-stop search result: ids, caption, sub-category, an owning line, the
 * matched stop nodes and a map bound.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Bound;

import java.util.ArrayList;

public class BusLineStation {
	/**
	 * Package-private codes 0 and 1 for the stop and line clustering kinds.
	 */
	static final int ClusteringType_Stop = 0;
	static final int ClusteringType_Line = 1;
	
	public boolean fold = true;
	public String m_id;
	public String m_caption;
	public String m_subCategory;
	public String m_dataid;
	public BusLine m_line;
	public String m_clustering;
	public ArrayList<BusStation> m_stopNameNodes;
	/**
	 * Null until a bound is assigned.
	 */
	public Bound      m_bound       = null;

}
