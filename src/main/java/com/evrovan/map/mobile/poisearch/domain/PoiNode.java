/*
 * Represents a search hit through public fields, carrying the same kind of data as Feature plus
 * its bus stops; clustering holds one of the ClusteringType codes.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;

public class PoiNode {
	public String id;

	public PoiType type;
	public String dataId;

	public String caption;

	public BusStop[] busStops;

	public Bound bound;

	public Coordinate geo;

	public Points points;

	public Detail detail;
	public int clustering;
	
	public RoadCluster roadCluster;
	
	/**
	 * Codes for clustering, using the same values 0 to 3 as the Feature CLUSTERING_ constants.
	 */
	public interface ClusteringType {
		public static final int NONE = 0;
		public static final int STATION = 1;
		public static final int BUS_LINE = 2;
		
		public static final int ROAD = 3;
	}

}
