/*
 * Write-only holder for start and end strings, a bus city and a navigation city; only setters are
 * declared.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class Traffic {
	private String start;
	private String end;
	private String busCity;
	private String navCity;

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setBusCity(String busCity) {
		this.busCity = busCity;
	}

	public void setNavCity(String navCity) {
		this.navCity = navCity;
	}
}
