/*
 * One taxi fare entry for a vehicle class in a city: total, per-km, starting and fuel surcharge
 * amounts, defaulting to zero.
 */
package com.evrovan.map.mobile.drive.domain;

public class TaxiItem {
	
	/**
	 * 费用.
	 */
	public double price = 0;
	/**
	 * 每公里费用.
	 */
	public double kmPrice = 0;
	/**
	 * 起步费.
	 */
	public double startPrice = 0;
	/**
	 * 燃油附加费.
	 */
	public double oilTax = 0;
	/**
	 * 描述信息.
	 */
	public String desc = null;
	/**
	 * 城市名.
	 */
	public String cityName = null;
}
