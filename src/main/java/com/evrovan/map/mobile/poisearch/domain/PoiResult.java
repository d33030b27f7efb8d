/*
 * Holds the result of a POI query in public fields: paging counters, query terms, optional through
 * and traffic info, and the node list whose combined extent getBound computes.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.geometry.Bound;

import java.util.ArrayList;

public class PoiResult {
	public QueryInfo queryInfo;
	
	public PoiResultType type;
	
	public Through through;
	
	public String[] terms;
	public String what;
	public int resultCount;
	
	public String id;

	public ArrayList<PoiNode> poiList;

	public int curPage;

	public int curResult;
	
	public int pageCount;
	public String city;
	public Traffic traffic;
	


	/**
	 * Merges the bounds of every node in poiList with a per-axis min and max; for example, boxes
	 * (0,0,2,2) and (1,1,5,3) give (0,0,5,3). poiList and each node's bound must be non-null.
	 * Unlike Data.getBound, an empty list still yields a Bound built from the start values rather
	 * than null.
	 */
	public Bound getBound() {
		Bound bound = null;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float maxY = Float.MIN_VALUE;
		float minY = Float.MAX_VALUE;
		for (int i = 0; i < poiList.size(); i++) {
			PoiNode pointNode = poiList.get(i);
			minX = Math.min(pointNode.bound.getMinX(), minX);
			maxX = Math.max(pointNode.bound.getMaxX(), maxX);
			minY = Math.min(pointNode.bound.getMinY(), minY);
			maxY = Math.max(pointNode.bound.getMaxY(), maxY);
		}
		bound = new Bound(minX, minY, maxX, maxY);
		return bound;
	}

	public PoiNode getNode(int idx) {
		return poiList.get(idx);
	}
}
