/*
 * Holds one page of search results: paging counters plus an ordered list of features. getBound
 * merges the bounds of the first currentResult features into one box. The list starts empty and is
 * filled through addFeature, and getBound relies on currentResult not exceeding the list's size.
 */
package com.evrovan.map.mobile.poisearch.domain;

import com.evrovan.map.mobile.geometry.Bound;

import java.util.ArrayList;
import java.util.List;

public class Data {
	private String id;
	private int currentPage;
	private int pageCount;
	private int currentResult;
	private int resultCount;
	/**
	 * getFeatures returns this list itself, so changes made by a caller show up here.
	 */
	private List<Feature> features;
	
	public Data(){
		features=new ArrayList<Feature>();
	}
	
	/**
	 * Returns null when currentResult is 0. Otherwise it takes the per-axis min and max of each
	 * feature bound over indices 0 to currentResult-1; for example, boxes (0,0,2,2) and (1,-1,3,1)
	 * give (0,-1,3,2). Each feature in that range needs a non-null bound.
	 */
	public Bound getBound(){
		Bound bound=null;
		if(currentResult==0){
			return bound;
		}
		float minX=Float.MAX_VALUE;
		float maxX=Float.MIN_VALUE;
		float maxY=Float.MIN_VALUE;
		float minY=Float.MAX_VALUE;
		for(int i=0;i<currentResult;i++){
			Feature ft=features.get(i);
			Bound b=ft.getBound();
			minX=Math.min(b.getMinX(), minX);
			maxX=Math.max(b.getMaxX(), maxX);
			minY=Math.min(b.getMinY(), minY);
			maxY=Math.max(b.getMaxY(), maxY);
		}
		bound=new Bound(minX,minY,maxX,maxY);
		return bound;
	}

	public List<Feature> getFeatures() {
		return features;
	}
	public Feature getFeature(int idx) {
		return features.get(idx);
	}

	public void addFeature(Feature feature) {
		this.features.add(feature);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentResult() {
		return currentResult;
	}

	public void setCurrentResult(int currentResult) {
		this.currentResult = currentResult;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
}
