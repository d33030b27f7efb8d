/*
 * Turns JSON responses from driving-route and taxi-fare queries into domain objects.
 * parseDriveResult branches on the response type. MIDDLE yields an interim start/end pair. FINAL
 * builds a DriveScheme from nodes, waypoints, steps and route segments: each step's Desc string
 * goes through parseStepDesc, each segment's Feature goes through parseLineFeature, and a bounding
 * box grows across the top-level segments. Steps, child steps and segments each accept either an
 * array or a single object under the same key. parseTaxiDetail separately maps a taxi array to a
 * list of TaxiItem.
 */
package com.evrovan.map.mobile.drive;

import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.drive.domain.DriveLineFeature;
import com.evrovan.map.mobile.drive.domain.DriveNode;
import com.evrovan.map.mobile.drive.domain.DriveRoute;
import com.evrovan.map.mobile.drive.domain.DriveScheme;
import com.evrovan.map.mobile.drive.domain.DriveSchemeResult;
import com.evrovan.map.mobile.drive.domain.DriveSegment;
import com.evrovan.map.mobile.drive.domain.DriveStep;
import com.evrovan.map.mobile.drive.domain.DriveTag;
import com.evrovan.map.mobile.drive.domain.DriveWayPoint;
import com.evrovan.map.mobile.drive.domain.TaxiDetail;
import com.evrovan.map.mobile.drive.domain.TaxiItem;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.tools.CommenParseTools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTools {

	public static DriveSchemeResult parseDriveResult(String json) throws JSONException {
		DriveSchemeResult result = new DriveSchemeResult();
		
		JSONObject jsonObj = new JSONObject(json);
		// The response object must be present; without it optJSONObject returns null and the
		// optString call below throws NullPointerException.
		JSONObject responseObj = jsonObj.optJSONObject("response");
		String type = responseObj.optString("type");
		// The type is compared case-insensitively; any type other than MIDDLE or FINAL returns a
		// result with neither interimResult nor driveScheme assigned.
		if (type.toUpperCase().equals("MIDDLE")) {
			JSONObject recommends = responseObj.getJSONObject("recommends");
			JSONArray rs = recommends.optJSONArray("resultset");
			result.interimResult = new InterimResult();
			// The resultset needs at least two entries, the first for start and the second for
			// end; with fewer, getJSONObject throws JSONException.
			result.interimResult.start = CommenParseTools.parseInterimItem(rs.getJSONObject(0));
			result.interimResult.end = CommenParseTools.parseInterimItem(rs.getJSONObject(1));
		} else if (type.toUpperCase().equals("FINAL")) {
			// Running index shared by top-level and child steps. A parent with children takes the
			// current value without consuming it, and its children consume it. Example: step A
			// without children gets 0; step B with two children gets 1, its children get 1 and 2;
			// the next step gets 3.
			int idx = 0;
			JSONObject startObj = null;
			JSONObject endObj = null;
			JSONArray wptsArray = null;
			// -1 marks a bound edge as not yet set, so a real edge value of -1 is treated as
			// unset; with no segments the bound stays (-1, -1, -1, -1).
			float minx = -1, miny = -1, maxx = -1, maxy = -1;

			
			DriveScheme drive = new DriveScheme();
			drive.tactic = responseObj.optInt("tactic");
			drive.type = responseObj.optString("type");
			drive.cost = responseObj.optInt("cost");
			drive.mode = responseObj.optInt("mode");
			drive.distance = responseObj.optDouble("distance");
			drive.time = responseObj.optString("time");
			drive.level = (byte) responseObj.optInt("level");
			// opt returns null only for an absent key, so price is assigned only when the key
			// exists.
			if (responseObj.opt("price") != null) {
				drive.price = (float) responseObj.optDouble("price");
			}

			startObj = responseObj.optJSONObject("Start");
			DriveNode startNode = new DriveNode();
			startNode.uid = startObj.optString("uid");
			startNode.caption = startObj.optString("caption");
			startNode.type = startObj.optString("type");
			startNode.city = startObj.optString("city");
			startNode.geo = new Coordinate((float) startObj.optDouble("x"), (float) startObj.optDouble("y"));
			drive.start = startNode;

			endObj = responseObj.optJSONObject("End");
			DriveNode endNode = new DriveNode();
			endNode.uid = endObj.optString("uid");
			endNode.caption = endObj.optString("caption");
			endNode.type = endObj.optString("type");
			endNode.city = endObj.optString("city");
			endNode.geo = new Coordinate((float) endObj.optDouble("x"), (float) endObj.optDouble("y"));
			drive.end = endNode;

			// The Waypoints object must exist; when its Waypoint array is absent or empty,
			// wayPoints is never assigned here.
			wptsArray = responseObj.optJSONObject("Waypoints").optJSONArray("Waypoint");
			if (wptsArray != null && wptsArray.length() > 0) {
				drive.wayPoints = new ArrayList<DriveWayPoint>();
				for (int i = 0; i < wptsArray.length(); i++) {
					JSONObject wptObj = wptsArray.getJSONObject(i);

					DriveWayPoint wayPoint = new DriveWayPoint();
					wayPoint.uid = wptObj.optString("uid");
					wayPoint.caption = wptObj.optString("caption");
					wayPoint.geo = new Coordinate((float) wptObj.optDouble("x"), (float) wptObj.optDouble("y"));
					drive.wayPoints.add(wayPoint);
				}
			}

			// Steps
			drive.steps = new ArrayList<DriveStep>();
			// Steps must exist; a lone step arrives as an object rather than an array, and the
			// else branch below handles that form.
			JSONArray stepsArray = responseObj.optJSONObject("Steps").optJSONArray("Step");
			if (stepsArray != null && stepsArray.length() > 0) {
				for (int i = 0; i < stepsArray.length(); i++) {
					DriveStep step = null;

					JSONObject stepObj = stepsArray.getJSONObject(i);

					step = new DriveStep();
					step.id = stepObj.optString("id");

					parseStepDesc(stepObj.optString("Desc"), step);

					// Child Steps
					JSONObject childStepsObj = stepObj.optJSONObject("Steps");
					if (childStepsObj != null) {
						JSONArray childStepsArray = null;

						// A parent shares its idx with its first child because idx is not
						// incremented here.
						step.idx = idx;
						step.steps = new ArrayList<DriveStep>();
						childStepsArray = childStepsObj.optJSONArray("Step");
						// A single child step is wrapped in a new array so one loop handles both
						// shapes; if neither form is present the child list stays empty.
						if (childStepsArray == null) {
							childStepsArray = new JSONArray();
							JSONObject singleChildStepObj = childStepsObj.optJSONObject("Step");
							if (singleChildStepObj != null) {
								childStepsArray.put(singleChildStepObj);
							}
						}
						for (int j = 0; j < childStepsArray.length(); j++) {
							DriveStep childStep = null;
							JSONObject childStepObj = childStepsArray.getJSONObject(j);

							childStep = new DriveStep();
							// Child ids are prefixed with the parent id, e.g. parent "3" and child
							// "1" give "3_1".
							childStep.id = step.id + "_" + childStepObj.optString("id");
							childStep.idx = idx++;
							parseStepDesc(childStepObj.optString("Desc"), childStep);

							step.steps.add(childStep);
						}
					} else {
						step.idx = idx++;
					}

					drive.steps.add(step);
				}
			} else {
				// Single-step form: tags is pre-created here, and child steps are not read on this
				// path.
				JSONObject stepObj = responseObj.optJSONObject("Steps").optJSONObject("Step");
				if (stepObj != null) {
					DriveStep step = null;

					step = new DriveStep();
					step.id = stepObj.optString("id");
					step.idx = idx++;

					step.tags = new ArrayList<DriveTag>();

					parseStepDesc(stepObj.optString("Desc"), step);

					drive.steps.add(step);
				}
			}

			// Routes.Route is read as one object, so only a single route is parsed.
			JSONObject routeObject = responseObj.optJSONObject("Routes").optJSONObject("Route");
			DriveRoute route = new DriveRoute();
			// routes
			route.id = routeObject.optInt("id");
			route.distance = routeObject.optDouble("distance");
			route.time = routeObject.optInt("time");
			route.segments = new ArrayList<DriveSegment>();

			JSONArray segmentArray = routeObject.optJSONObject("Segments").optJSONArray("Segment");
			if (segmentArray != null && segmentArray.length() > 0) {
				for (int i = 0; i < segmentArray.length(); i++) {
					DriveSegment segment = null;
					JSONObject segmentObj = null;

					segmentObj = segmentArray.optJSONObject(i);
					segment = new DriveSegment();
					segment.id = segmentObj.optString("id");
					segment.distance = segmentObj.optDouble("distance");
					// Each segment must carry a Way object, otherwise optJSONObject returns null
					// and optInt throws NullPointerException.
					segment.wayLevel = (byte) segmentObj.optJSONObject("Way").optInt("level");
					segment.wayName = segmentObj.optJSONObject("Way").optString("name");
					segment.feature = parseLineFeature(segmentObj.optJSONObject("Feature"));

					// bound
					if ((minx == -1) || (minx > segment.feature.bound.getMinX())) {
						minx = segment.feature.bound.getMinX();
					}
					if ((miny == -1) || (miny > segment.feature.bound.getMinY())) {
						miny = segment.feature.bound.getMinY();
					}
					if ((maxx == -1) || (maxx < segment.feature.bound.getMaxX())) {
						maxx = segment.feature.bound.getMaxX();
					}
					if ((maxy == -1) || (maxy < segment.feature.bound.getMaxY())) {
						maxy = segment.feature.bound.getMaxY();
					}

					// Child segments
					JSONObject childSegmentsObj = segmentObj.optJSONObject("Segments");
					if (childSegmentsObj != null) {
						segment.segments = new ArrayList<DriveSegment>();

						JSONArray childSegmentsArray = childSegmentsObj.optJSONArray("Segment");
						if (childSegmentsArray == null) {
							childSegmentsArray = new JSONArray();
							JSONObject singleChildSegmentObj = childSegmentsObj.optJSONObject("Segment");
							if (singleChildSegmentObj != null) {
								childSegmentsArray.put(singleChildSegmentObj);
							}
						}
						for (int j = 0; j < childSegmentsArray.length(); j++) {
							DriveSegment childSegment = null;
							JSONObject childSegmentObj = childSegmentsArray.getJSONObject(j);

							childSegment = new DriveSegment();
							// Child segment ids combine the parent and child ids the same way as
							// child steps.
							childSegment.id = segment.id + "_" + childSegmentObj.optString("id");
							childSegment.distance = childSegmentObj.optDouble("distance");
							childSegment.wayLevel = (byte) childSegmentObj.optJSONObject("Way").optInt("level");
							childSegment.wayName = childSegmentObj.optJSONObject("Way").optString("name");
							childSegment.feature = parseLineFeature(childSegmentObj.optJSONObject("Feature"));

							segment.segments.add(childSegment);
						}
					}

					route.segments.add(segment);
				}
			} else {

				// Single-segment form: the Segments object holds one Segment object instead of an
				// array, and child segments are not read on this path.
				routeObject = routeObject.optJSONObject("Segments");
				JSONObject segmentObj = routeObject.optJSONObject("Segment");
				if (segmentObj != null) {
					DriveSegment segment = null;

					segment = new DriveSegment();
					segment.id = segmentObj.optString("id");
					segment.distance = segmentObj.optDouble("distance");
					segment.wayLevel = (byte) segmentObj.optJSONObject("Way").optInt("level");
					segment.wayName = segmentObj.optJSONObject("Way").optString("name");

					segment.feature = parseLineFeature(segmentObj.optJSONObject("Feature"));

					// bound
					if ((minx == -1) || (minx > segment.feature.bound.getMinX())) {
						minx = segment.feature.bound.getMinX();
					}
					if ((miny == -1) || (miny > segment.feature.bound.getMinY())) {
						miny = segment.feature.bound.getMinY();
					}
					if ((maxx == -1) || (maxx < segment.feature.bound.getMaxX())) {
						maxx = segment.feature.bound.getMaxX();
					}
					if ((maxy == -1) || (maxy < segment.feature.bound.getMaxY())) {
						maxy = segment.feature.bound.getMaxY();
					}

					route.segments.add(segment);

				}
			}

			// Arguments go in min-x, min-y, max-x, max-y order, matching the accumulators above.
			drive.bound = new Bound(minx, miny, maxx, maxy);
			drive.route = route;
			result.driveScheme = drive;
		}
		return result;
	}

	/**
	 * Extracts bracketed tags from a step description, records each tag's start in the text as it
	 * reads after the tags are replaced, then stores the description with every tag replaced by
	 * its name.
	 */
	public static void parseStepDesc(String desc, DriveStep step) {
		// Matches "[name,type" followed by up to seven optional comma-separated fields; the name
		// may not contain a comma, bracket or caret.
		String tagPatter = "\\[[^,^\\]^\\[]+,\\d*,?[0-9.]*,?[0-9.]*,?\\d*,?\\d*,?[^,^\\]^\\[]*,?[0-9.]*,?[0-9.]*\\]";
		Pattern p = Pattern.compile(tagPatter);
		Matcher m = p.matcher(desc);
		int cutLen = 0;
		while (m.find()) {
			String tagStr = m.group();
			String tagValues = tagStr.substring(1, tagStr.length() - 1);
			DriveTag tag = new DriveTag();
			// Positions are shifted left by the characters earlier tags lose when collapsed to
			// their names. Example: in "Go [A,1] then [B,2]" the first tag starts at 3 and adds 5
			// - 1 = 4 to cutLen; the second starts at 14 and gets 10, which is where B sits in "Go
			// A then B".
			tag.startIdx = m.start() - cutLen;
			// split drops trailing empty strings, so the length reflects the last non-empty field.
			String[] values = tagValues.split(",");
			tag.name = values[0];
			cutLen += tagStr.length() - tag.name.length();
			tag.type = Integer.parseInt(values[1]);

			if (values.length > 2) {
				// Fields 2 and 3 become the tag coordinate, read as floats.
				tag.geo = new Coordinate(Float.parseFloat(values[2]), Float.parseFloat(values[3]));
			}
			if (values.length >= 5) {
				tag.price = Float.parseFloat(values[4]);
			}
			if (values.length >= 6) {
				tag.distance = Float.parseFloat(values[5]);
			}
			if (values.length >= 9) {
				// Fields 6 to 8 hold the toll start name and its coordinate, and are read only
				// when all of them are present.
				tag.tollStartName = values[6];
				tag.tollStartGeo = new Coordinate(Float.parseFloat(values[7]), Float.parseFloat(values[8]));
			}

			if (step.tags == null) {
				step.tags = new ArrayList<DriveTag>();
			}
			step.tags.add(tag);
		}
		// Same pattern as above with the name captured, so replaceAll leaves only each tag's name
		// in place.
		String tagRepalce = "\\[([^,^\\]^\\[]+),\\d*,?[0-9.]*,?[0-9.]*,?\\d*,?\\d*,?[^,^\\]^\\[]*,?[0-9.]*,?[0-9.]*\\]";
		step.desc = desc.replaceAll(tagRepalce, "$1");
	}
	
	/**
	 * The Points object must be present. A non-empty index sets only pointsIndex; otherwise the
	 * inline point fields are copied and pointsIndex is not assigned.
	 */
	public static DriveLineFeature parseLineFeature(JSONObject obj) {
		DriveLineFeature lineFeature = new DriveLineFeature();
		lineFeature.id = obj.optInt("id");
		lineFeature.bound = CommenParseTools.parseBound(obj.optJSONObject("Bounds"));
		lineFeature.caption = obj.optString("caption");
		lineFeature.type = obj.optString("type");
		
		String indexStr = obj.optJSONObject("Points").optString("index");
		// optString returns an empty string for a missing key, so a missing index falls through to
		// the inline fields.
		if(indexStr != null && !indexStr.equals("")) {
			lineFeature.pointsIndex = Integer.parseInt(indexStr);
		} else {
			lineFeature.pointsPrecision = obj.optJSONObject("Points").optInt("precision");
			lineFeature.pointsCount = obj.optJSONObject("Points").optInt("count");
			lineFeature.pointsLevels = obj.optJSONObject("Points").optString("levels");
			lineFeature.pointsType = obj.optJSONObject("Points").optString("type");
			lineFeature.pointsTxt = obj.optJSONObject("Points").optString("txt");
		}
		return lineFeature;
	}
	
	public static TaxiDetail parseTaxiDetail(String json) throws JSONException {
		TaxiDetail taxiDetail = new TaxiDetail();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject responseObj = null;
		responseObj = jsonObj.optJSONObject("response");
		// A missing response yields null rather than an empty TaxiDetail, so callers must check
		// for null.
		if(responseObj == null) {
			taxiDetail = null;
			return taxiDetail;
		}
		taxiDetail.remark = responseObj.optString("remark");
		JSONArray taxisArray = responseObj.optJSONArray("taxi");
		// When the taxi array is absent or empty, items is never assigned.
		if(taxisArray != null && taxisArray.length() > 0) {
			taxiDetail.items = new ArrayList<TaxiItem>();
			for(int i = 0; i < taxisArray.length(); i++) {
				TaxiItem taxiItem = new TaxiItem();
				JSONObject taxiObj = taxisArray.optJSONObject(i);
				taxiItem.price = taxiObj.optDouble("price");
				taxiItem.startPrice = taxiObj.optDouble("startprice");
				taxiItem.oilTax = taxiObj.optDouble("oiltax");
				taxiItem.kmPrice = taxiObj.optDouble("kmprice");
				taxiItem.desc = taxiObj.optString("desc");
				taxiItem.cityName = taxiObj.optString("cityname");
				taxiDetail.items.add(taxiItem);
			}
			
		}
		return taxiDetail;
	}
}
