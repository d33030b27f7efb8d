/*
 * Collects the settings of one route request in public fields, and makeUrl turns them into a
 * request URL. Most settings are packed as key==value pairs, separated by !!, inside the single
 * hidden_Variant parameter. Free text goes through URLEscape.escapeTwice first.
 */
package com.evrovan.map.mobile.drive;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

public class DriveQueryParams {

	/**
	 * Allowed values for tactic; the default is TACTIC_FASTEST, which prints as Tactic==1.
	 */
	public static final int TACTIC_LESS_DISTANCE = 0;
	public static final int TACTIC_FASTEST = 1;
	public static final int TACTIC_NO_HIGHWAY = 2;

	public String appId = "1361";

	public Bound bound;
	public String mapTool = "nav5.Navigation";
	public String startType = null;
	public String startDesc = null;
	public String startName = null;
	public String endType = null;
	public String endDesc = null;
	public String endName = null;
	public int tactic = TACTIC_FASTEST;
	public String what = null;
	public int exactRoute = 1;
	public int level;
	public String resultOrder = null; // 路线排序
	public byte geomType = 7;

	public String makeUrl(String driveUrl) {

		StringBuffer urlBuf = new StringBuffer(driveUrl);

		// driveUrl must carry no query string of its own, because the parameters start with a
		// question mark.
		urlBuf.append("?cb=cb");
		urlBuf.append("&hidden_DISABLEQDS=true");
		urlBuf.append("&hidden_MapTool=" + this.mapTool);
		urlBuf.append("&hidden_Variant=APPID==" + this.appId);
		// From here on, each pair extends the hidden_Variant value instead of adding a new URL
		// parameter.
		urlBuf.append("!!JsonFlag==1");
		urlBuf.append("!!QueryFlag==NORMAL");
		urlBuf.append("!!Page==1,1");
		urlBuf.append("!!RecordNum==30");
		urlBuf.append("!!Tactic==" + this.tactic);
		urlBuf.append("!!ExactRoute==" + this.exactRoute);
		urlBuf.append("!!Mode==1");
		// FeatureType and FeatureDesc each join the start value and then the end value with a
		// semicolon; only the descriptions are escaped.
		urlBuf.append("!!FeatureType==" + this.startType + ";" + this.endType);
		urlBuf.append("!!FeatureDesc==" + URLEscape.escapeTwice(this.startDesc) + ";" + URLEscape.escapeTwice(this.endDesc));

		if (this.bound != null) {
			// Bound corners print as minX,minY;maxX,maxY, for example 1,2;3,4; with no bound the
			// pair is left out.
			urlBuf.append("!!Bounds==" + bound.getMinX() + "," + bound.getMinY() + ";" + bound.getMaxX() + "," + bound.getMaxY());
		}

		urlBuf.append("!!GeomType==" + geomType);

		if (this.startName != null) {
			urlBuf.append("!!StartName==" + URLEscape.escapeTwice(this.startName));
		}

		if (this.endName != null) {
			urlBuf.append("!!EndName==" + URLEscape.escapeTwice(this.endName));
		}

		if (this.what != null) {
			urlBuf.append("!!What==" + URLEscape.escapeTwice(this.what));
		}

		if (this.resultOrder != null)
			urlBuf.append("!!ResultOrder==" + this.resultOrder);

		// Level is always sent, as 0 unless it has been set.
		urlBuf.append("!!Level==" + this.level);

		return urlBuf.toString();
	}

}
