/*
 * Mutable holder for one point of interest: identifier, name, coordinate, address, phone and a
 * passby text, each with a plain getter and setter. Every field stays null until it is set.
 */
package com.evrovan.map.mobile.domain;

import com.evrovan.map.mobile.geometry.Coordinate;

public class Poi 
{
	private String dataID = null;
	private String name = null;
	private Coordinate geo = null;
	private String address = null;
	private String phone =null;
	private String passby;
	
	
	public Poi(){}

	/**
	 * The five-argument constructor leaves passby null; only setPassby assigns it.
	 */
	public Poi(String dataID, String name, String address, String phone, Coordinate geo){
		
		this.dataID = dataID;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.geo = geo;
	}

	public void setDataID(String dataID) {
		this.dataID = dataID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGeo(Coordinate geo) {
		this.geo = geo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDataID() {
		return dataID;
	}

	public String getName() {
		return name;
	}

	public Coordinate getGeo() {
		return geo;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
	
	public void setPassby(String passby) {
		this.passby = passby;
	}
	
	public String getPassby() {
		return passby;
	}
	
}
