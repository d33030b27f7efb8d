/*
 * Represents a single search hit: its identity, caption, geometry type, bounding box, optional
 * encoded polyline points, detail and a clustering code. getGeo derives a display coordinate from
 * the type and bound on first use and caches it. getLineType maps the clustering code of a Line
 * feature to a route or road style.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;

public class Feature {

	/**
	 * Codes stored in clustering; getLineType treats the three non-zero codes alike.
	 */
	public static final int CLUSTERING_NONE = 0;
	public static final int CLUSTERING_BUS_STOP = 1;
	public static final int CLUSTERING_BUS_LINE = 2;
	public static final int CLUSTERING_ROAD = 3;
	
	private String id;
	private String dataId;
	private PoiType type;
	private Bound bound;
	private String caption;
	private String cpid;
	private Coordinate geo;
	private Points points;
	private Detail detail;
	private int level;
	private int clustering;
	private RoadCluster roadCluster;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public Bound getBound() {
		return bound;
	}

	public void setBound(Bound bound) {
		this.bound = bound;
	}

	/**
	 * Returns null while no bound is set. Otherwise it computes geo once and caches it. Spot uses
	 * the bound's min corner. Region uses its centre; for example, x 0..4 and y 2..6 give (2,4).
	 * Line uses the first decoded point of the first encoded polyline, falling back to the min
	 * corner when decoding yields nothing or a null first point. A value set through setGeo is
	 * returned as is, and for a null type geo stays null.
	 */
	public Coordinate getGeo() {
		if(bound==null)
			return null;
		if(geo == null){
			if(type == PoiType.Spot){
				geo = new Coordinate(bound.getMinX(), bound.getMinY());
			}else if(type == PoiType.Region){
				geo = new Coordinate(
						(bound.getMaxX() + bound.getMinX())/2, 
						(bound.getMaxY() + bound.getMinY())/2);
			}else if(type == PoiType.Line){
				// Line features need points holding at least one encoded string for this lookup.
				ArrayList<Coordinate> coordnates = PolylineEncoder.decodePoints(this.points.getPointsList()[0], 0);
				if(coordnates != null && coordnates.size() != 0){
					Coordinate tmp = coordnates.get(0);
					if(tmp != null){
						geo = tmp;
					}else{
						geo = new Coordinate(bound.getMinX(), bound.getMinY());
					}
				}else{
					geo = new Coordinate(bound.getMinX(), bound.getMinY());
				}
			}
			
		}
		return geo;
	}

	public void setGeo(Coordinate geo) {
		this.geo = geo;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public PoiType getType() {
		return type;
	}

	public void setType(PoiType type) {
		this.type = type;
	}

	/**
	 * Values returned by getLineType.
	 */
	public static final int LINE_ROUTE = 1;
	public static final int LINE_ROAD = 2;
	/**
	 * Throws IllegalArgumentException for any non-Line feature. Clustering codes 1 to 3 yield
	 * LINE_ROUTE, and any other value, including CLUSTERING_NONE, yields LINE_ROAD.
	 */
	public int getLineType(){
		if(getType() != PoiType.Line)
			throw new IllegalArgumentException();
		switch(getClustering()){
			case CLUSTERING_BUS_LINE:
			case CLUSTERING_BUS_STOP:
			case CLUSTERING_ROAD:
				return LINE_ROUTE;
			default:
				return LINE_ROAD;
		}
			
	}
	public Points getPoints() {
		return points;
	}

	public void setPoints(Points points) {
		this.points = points;
	}

	public Detail getDetail() {
		return detail;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getClustering() {
		return clustering;
	}

	public void setClustering(int clustering) {
		this.clustering = clustering;
	}

	public RoadCluster getRoadCluster() {
		return roadCluster;
	}

	public void setRoadCluster(RoadCluster roadCluster) {
		this.roadCluster = roadCluster;
	}

}
