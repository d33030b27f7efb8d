/*
 * Holds a taxi query's city and distance and appends them, the city escaped twice, as fixed query
 * parameters to the base URL given.
 */
package com.evrovan.map.mobile.drive;

import com.evrovan.map.mobile.utils.android.utils.URLEscape;

public class TaxiQueryParams {
	
	public String city;
	public double distance;
	public String makeUrl(String queryUrl) {
		StringBuffer buffer = new StringBuffer(queryUrl);
		buffer.append("?hidden_MapTool=taxitool.TaxiTool");
		buffer.append("&hidden_Variant=city==" + URLEscape.escapeTwice(city));
		buffer.append("!!distance==" + distance);
		buffer.append("&cb=cb");
		
		return buffer.toString();
	}

}
