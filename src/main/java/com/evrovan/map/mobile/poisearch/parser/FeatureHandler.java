/*
 * Turns one feature object into a Feature. Scalar keys are set directly, and "Bounds" is read into
 * a Bound. "Points", "Detail" and "RoadCluster" get child handlers, and their results come back
 * through onParsingChildComplete under the same keys. skip admits only the eleven registered keys.
 * On completion, dataId gets a cpid prefix.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.poisearch.domain.Detail;
import com.evrovan.map.mobile.poisearch.domain.Feature;
import com.evrovan.map.mobile.poisearch.domain.PoiType;
import com.evrovan.map.mobile.poisearch.domain.Points;
import com.evrovan.map.mobile.poisearch.domain.RoadCluster;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;
import com.evrovan.map.mobile.utils.parser.Handler;

import java.util.Set;

import org.json.JSONObject;

public class FeatureHandler extends AbstractHandler<Feature> {
	private static final int CODE_ID = 1;
	private static final int CODE_DATAID = 2;
	private static final int CODE_BOUNDS = 3;
	private static final int CODE_CAPTION = 4;
	private static final int CODE_CPID = 5;
	private static final int CODE_TYPE = 6;
	private static final int CODE_POINTS = 7;
	private static final int CODE_DETAIL = 8;
	private static final int CODE_LEVEL = 9;
	private static final int CODE_CLUSTERING = 10;
    private static final int CODE_ROAD_CLUSTER = 11;

	private static KeyMatcher keyMatcher;
	private static Set<String> keys;

	static {
		keyMatcher = new KeyMatcher(16);
		keyMatcher.add("id", CODE_ID);
		keyMatcher.add("dataid", CODE_DATAID);
		keyMatcher.add("Bounds", CODE_BOUNDS);
		keyMatcher.add("caption", CODE_CAPTION);
		keyMatcher.add("cpid", CODE_CPID);
		keyMatcher.add("type", CODE_TYPE);
		keyMatcher.add("Points", CODE_POINTS);
		keyMatcher.add("Detail", CODE_DETAIL);
		keyMatcher.add("level", CODE_LEVEL);
		keyMatcher.add("clustering", CODE_CLUSTERING);
		keyMatcher.add("RoadCluster", CODE_ROAD_CLUSTER);
		keys = keyMatcher.keys();
	}

	@Override
	public Feature onPrepare() {
		return new Feature();
	}

	@Override
	public boolean skip(String key) {
		return !keys.contains(key);
	}

	/**
	 * The keys given dedicated handlers here must match the cases in onParsingChildComplete, or a
	 * child's result would never be stored.
	 */
	@Override
	public Handler<?> createHandlerForKey(String key) {
		Handler<?> handler = null;
		switch (keyMatcher.match(key)) {
		case CODE_POINTS:
			handler = new PointsHandler();
			break;
		case CODE_DETAIL:
			handler = new DetailHandler();
			break;
		case CODE_ROAD_CLUSTER:
		    handler = new RoadClusterHandler();
		    break;
		default:
			handler = super.createHandlerForKey(key);
			break;
		}
		return handler;
	}

	@Override
	public void handleAttribute(Feature target, String key, Object value) {
		switch (keyMatcher.match(key)) {
		case CODE_ID:
            target.setId(value.toString());
            break;
		case CODE_DATAID:
			target.setDataId(value.toString());
			break;
		case CODE_BOUNDS:
			// The value must be a JSONObject or the cast throws. optInt yields 0 for a missing
			// member, so a bound without "maxy" gets maxY 0.
			JSONObject boundObj = (JSONObject)value;
			Bound bound = new Bound();
			bound.setMinX(boundObj.optInt("minx"));
			bound.setMaxX(boundObj.optInt("maxx"));
			bound.setMinY(boundObj.optInt("miny"));
			bound.setMaxY(boundObj.optInt("maxy"));
            target.setBound(bound);
			break;
		case CODE_CAPTION:
			target.setCaption(value.toString());
			break;
		case CODE_CPID:
			target.setCpid(value.toString());
			break;
		case CODE_TYPE:
			// Any type other than "S" or "L", including an empty string, becomes Region.
			if ("S".equals(value.toString())) {
				target.setType(PoiType.Spot);
			} else if ("L".equals(value.toString())) {
				target.setType(PoiType.Line);
			} else {
				target.setType(PoiType.Region);
			}
			break;
        case CODE_LEVEL:
            // Level and clustering are parsed with parseInt, so non-numeric text throws
            // NumberFormatException.
            target.setLevel(Integer.parseInt(value.toString()));
            break;
        case CODE_CLUSTERING:
            target.setClustering(Integer.parseInt(value.toString()));
            break;
		}
	}

	@Override
	public void onParsingChildComplete(Feature target, String key, Object child) {
		switch (keyMatcher.match(key)) {
		case CODE_POINTS:
			target.setPoints((Points)child);
			break;
		case CODE_DETAIL:
			target.setDetail((Detail)child);
			break;
		case CODE_ROAD_CLUSTER:
		    target.setRoadCluster((RoadCluster)child);
		    break;
		}
	}

    /**
     * Example: dataId "123" with cpid "7" becomes "7_123". A second pass sees the "7_" prefix and
     * leaves it alone, so the prefix is added at most once. If either value is null, nothing
     * changes.
     */
    @Override
    public void onHandleComplete(Feature target) {
        String dataId = target.getDataId();
        String cpid = target.getCpid();
        String cpid_ = cpid + "_";
        if (dataId != null && cpid != null && !dataId.startsWith(cpid_)) {
            target.setDataId(cpid_ + dataId);
        }
    }
}
