/*
 * Summary of one candidate route: timing, distance, transfer and fare figures, an optional detail
 * object and per-segment line data in lines.
 */
package com.evrovan.map.mobile.bus.domain;

import java.util.ArrayList;
import java.util.List;

public class BusSchemeItem {
	public int						id;
	public int						subTime;
	public double					dist;
	public int						walkDist;
	public int						toEndDist;
	public int noOfTrans;
	public int time;
	public double fare;
	
	public BusSchemeItemDetail detail;
	
	public List<Det> lines = new ArrayList<Det>();
	public static class Det{
		/**
		 * Splits both strings on ':', e.g. "a:b" gives {"a","b"}; a null argument throws
		 * NullPointerException.
		 */
		public Det(String det, String linenames) {
			dets = det.split(":");
			lineNames = linenames.split(":");
		}
		public String[] dets;
		
		public String[] lineNames;
	}
}
