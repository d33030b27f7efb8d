/*
 * Describes one leg of a route, either a bus or subway ride or a walk, with boarding and alighting
 * names and positions, an encoded polyline in points and its bounding box. Assigning points
 * through setPoints decodes the polyline and recomputes bound, which keeps the two in step. The
 * walking constructor builds a two-point line from the start and end nodes and stores it the same
 * way.
 */
package com.evrovan.map.mobile.bus.domain;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;

public class BusSchemeItemDetailTransfer {
	//公交or地铁
	public static final int LINETYPE_BUS=1;
	public static final int LINETYPE_SUBWAY=2;
	
	/**
	 * Values for isWalkTansfor: 1 marks a walk from the route start and 2 a walk to its end; the
	 * field defaults to 0.
	 */
	public static final int WALK_START=1;
	public static final int WALK_END=2;

	public String		uniqueId;
	public int			lineId;
	public int			lineType;// 1公交 2地铁
	public String		lineName;
	public int			startStopSeq;
	public int			endstopseq;
	public int			passStopNum;
	/**
	 * Written only through setPoints, which also rebuilds bound from it.
	 */
	private String 			points;
	public String		upName;
	public double			upX;
	public double			upY;
	public String		downName;
	public double			downX;
	public double			downY;
	public String 		levels;
	public Bound 		bound;
	public int 			lineFid;
	public int 			upFid;
	public int 			downFid;
	
	public int			time;
	public double			dist;
	public Coordinate	subwayinxy;
	public Coordinate	subwayoutxy;
	public String		subwayin;
	public String		subwayout;
	
	public int idx = 0;
	public int isWalkTansfor = 0;
	public int walkDist;
	
	
	public BusSchemeItemDetailTransfer(){}
	
	/**
	 * Builds a walking leg; upName is stored only when the flag is WALK_START, while downName,
	 * walkDist and both positions are always stored. walkdistStr must be an integer string, or
	 * parseInt throws NumberFormatException.
	 */
	public BusSchemeItemDetailTransfer(int isWalkTansfor, String upname,BusSchemeItemDetail.Node start, String downname, BusSchemeItemDetail.Node end, String walkdistStr){
		this.isWalkTansfor = isWalkTansfor;
		if(this.isWalkTansfor==WALK_START){
			this.isWalkTansfor=WALK_START;
			this.upName = upname;
		}if(this.isWalkTansfor==WALK_END){
			this.isWalkTansfor=WALK_END;
		}
		this.walkDist = Integer.parseInt(walkdistStr);
		this.downName = downname;
		this.upX = start.x;
		this.upY = start.y;
		this.downX = end.x;
		this.downY = end.y;
		double[] points = new double[]{upX,upY,downX,downY};
		this.bound = new Bound();
		// Orders the two ends on each axis, e.g. upX 5 and downX 2 give minX 2 and maxX 5.
		if(upX>downX){
			this.bound.setMinX((float)downX);
			this.bound.setMaxX((float)upX);
		}else{
			this.bound.setMinX((float)upX);
			this.bound.setMaxX((float)downX);
		}
		if(upY>downY){
			this.bound.setMinY((float)downY);
			this.bound.setMaxY((float)upY);
		}else{
			this.bound.setMinY((float)upY);
			this.bound.setMaxY((float)downY);
		}
		
		// Encodes the pair as a two-vertex polyline; setPoints then decodes it and replaces bound
		// with the box of the decoded points.
		this.setPoints(PolylineEncoder.encodePoints(points, 0, false));
		
		// Gives one level to each of the two encoded vertices.
		int[] levelArr = new int[]{1,1};
		this.levels = PolylineEncoder.encodeLevels(levelArr);
	}

	public Bound getBound(){
		return bound;
	}
	
	/**
	 * Keeps the encoded string and rebuilds bound by scanning every decoded coordinate for the
	 * per-axis minimum and maximum.
	 */
	public void setPoints(String points){
		this.points = points;
		ArrayList<Coordinate> coords = PolylineEncoder.decodePoints(points, 0);
		float minX=Float.MAX_VALUE, minY=Float.MAX_VALUE, maxX=Float.MIN_VALUE, maxY=Float.MIN_VALUE;
		for(Coordinate c : coords){
			if(c.getX()<minX) minX=c.getX();
			if(c.getX()>maxX) maxX=c.getX();
			if(c.getY()<minY) minY=c.getY();
			if(c.getY()>maxY) maxY=c.getY();
		}
		bound = new Bound(minX, minY, maxX, maxY);
	}
	
	public String getPoints(){
		return points;
	}
}
