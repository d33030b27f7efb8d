/*
 * Holds a bus name with an up-direction stop id and an optional down-direction stop id, and
 * renders them as a compact text form.
 */
package com.evrovan.map.mobile.poisearch.domain;

public class BusStop {
	private String busName;
	private String upStopId;
	private String downStopId;

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public String getUpStopId() {
		return upStopId;
	}

	public void setUpStopId(String upStopId) {
		this.upStopId = upStopId;
	}

	public String getDownStopId() {
		return downStopId;
	}

	public void setDownStopId(String downStopId) {
		this.downStopId = downStopId;
	}

	@Override
	public String toString() {
		// Builds "name:up" or "name:up,down", and a null down id drops the comma part; for
		// example, name 5, up 12 and down null give "5:12".
		StringBuilder buff=new StringBuilder(busName).append(":").append(upStopId);
		if(downStopId!=null){
			buff.append(",").append(downStopId);
		}
		return buff.toString();
	}
	
}
