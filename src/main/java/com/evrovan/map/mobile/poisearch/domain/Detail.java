/*
 * Holder for a place's details: address, category, phone, subcategory, a link string and an array
 * of bus stops. Category and href have setters only. The bus stop array is stored and returned as
 * the same reference.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class Detail {
	private String address;
	private String category;
	private String phone;
	private String subCategory;
	private String href;
	private BusStop[] busStops;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public BusStop[] getBusStops() {
		return busStops;
	}

	public void setBusStops(BusStop[] busStops) {
		this.busStops = busStops;
	}
}
