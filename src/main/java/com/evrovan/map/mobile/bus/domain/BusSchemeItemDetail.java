/*
 * Full detail of one route: start and end nodes, fare, group id and the ordered transfer legs. The
 * neighbour lookups find a leg by equals in transferinfo and step one place either way. getBound
 * merges every leg's box into one Bound that it caches.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Bound;

import java.util.ArrayList;
import java.util.List;

public class BusSchemeItemDetail {
	public static class Node{
		public double x;
		public double y;
		public double walkDist;
		public String name;
	}
	
	public Node start;
	public Node end;
	public double fare;
	public int groupId;

	public List<BusSchemeItemDetailTransfer> transferinfo = new ArrayList<BusSchemeItemDetailTransfer>();
	
	/**
	 * Returns the leg after cur, or null when cur is the last leg; if cur is not in the list,
	 * indexOf gives -1, so a non-empty list returns its first leg.
	 */
	public BusSchemeItemDetailTransfer getNextTransfor(BusSchemeItemDetailTransfer cur){
		int idx = transferinfo.indexOf(cur);
		if(idx<transferinfo.size()-1){
			return transferinfo.get(idx+1);
		}
		return null;
	}
	
	/**
	 * Returns the leg before cur, or null when cur is first or not in the list.
	 */
	public BusSchemeItemDetailTransfer getPreTransfor(BusSchemeItemDetailTransfer cur){
		int idx = transferinfo.indexOf(cur);
		if(idx>0){
			return transferinfo.get(idx-1);
		}
		return null;
	}
	
	private Bound bound;
	/**
	 * Computed on the first call and then cached, so legs added later do not widen it; each leg's
	 * bound must be non-null by then.
	 */
	public Bound getBound(){
		if(bound==null){
			float minX=Float.MAX_VALUE, minY=Float.MAX_VALUE, maxX=Float.MIN_VALUE, maxY=Float.MIN_VALUE;
			for(BusSchemeItemDetailTransfer t : transferinfo){
				Bound tb = t.bound;
				if(tb.getMinX()<minX) minX=tb.getMinX();
				if(tb.getMaxX()>maxX) maxX=tb.getMaxX();
				if(tb.getMinY()<minY) minY=tb.getMinY();
				if(tb.getMaxY()>maxY) maxY=tb.getMaxY();
			}
			bound = new Bound(minX, minY, maxX, maxY);
		}
		return bound;
	}
}
