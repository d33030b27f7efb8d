/*
 * A plain public-field holder for a place used in bus transfer search: name, x/y coordinates,
 * location, identifiers, and contact details.
 */
package com.evrovan.map.android.maps.pad.bus;

public class PoiForBusTransfer {
	public String name;  
	public double x; 
	public double y; 
	public String poidesc;  
	public String province;  
	public String city; 
	public String county; 
	public String uid;
	public String fid;
	public String layerid;
	public String dataid;
	public String phone; 
	public String address;
	public String category;
	public String subcategorytxt;
}
