/*
 * Carries the settings and results of a transfer search: start and end each have a stop uid, type,
 * uid, x/y pair and a string, plus city and the maxDist, tactic and swLimit settings.
 */
package com.evrovan.map.mobile.bus.domain;

import java.util.ArrayList;

public class BusScheme {
	public String	startStopUid;
	public String	startType;
	public String	startUid;
	public double	sx;
	public double	sy;
	public String	st;
	public String	endStopUid;
	public String	endType;
	public String	endUid;
	public double	ex;
	public double	ey;
	public String	et;
	public String	city;
	public int		maxDist;
	public int		tactic;
	public int		swLimit;
	/**
	 * Candidate routes; the list starts empty and count is a separate field, not derived from its
	 * size here.
	 */
	public ArrayList<BusSchemeItem>	group	= new ArrayList<BusSchemeItem>();
	public int count;
}
