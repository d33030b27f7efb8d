/*
 * Fills a Detail from string fields and turns the "poidesc" text into BusStop entries. skip
 * rejects every key that is not registered in the matcher. The expected poidesc form is entries
 * separated by ';', each written "name:upId,downId" or "name:upId". A trailing ".I" or ".O" part
 * is cut off first.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.BusStop;
import com.evrovan.map.mobile.poisearch.domain.Detail;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;

import java.util.Set;

public class DetailHandler extends AbstractHandler<Detail> {
	private static final int CODE_ADDRESS = 1;
	private static final int CODE_CATEGORY = 2;
	private static final int CODE_PHONE = 3;
	private static final int CODE_SUB_CATE = 4;
	private static final int CODE_HREF = 5;
	private static final int CODE_POIDESC = 6;
	
	private static KeyMatcher keyMatcher;
	/**
	 * This is the matcher's own key set. Nothing is added after the static block, so it stays
	 * fixed at the six keys.
	 */
	private static Set<String> keys;

	static {
		keyMatcher = new KeyMatcher(8);
		keyMatcher.add("address", CODE_ADDRESS);
		keyMatcher.add("category", CODE_CATEGORY);
		keyMatcher.add("phone", CODE_PHONE);
		keyMatcher.add("subcategory", CODE_SUB_CATE);
		keyMatcher.add("href", CODE_HREF);
		keyMatcher.add("poidesc", CODE_POIDESC);
		keys = keyMatcher.keys();
	}

	@Override
	public Detail onPrepare() {
		return new Detail();
	}

	@Override
	public boolean skip(String key) {
		return !keys.contains(key);
	}

	@Override
	public void handleAttribute(Detail target, String key, Object value) {
		switch (keyMatcher.match(key)) {
		case CODE_ADDRESS:
			target.setAddress(value.toString());
			break;
		case CODE_CATEGORY:
			target.setCategory(value.toString());
			break;
		case CODE_PHONE:
			target.setPhone(value.toString());
			break;
		case CODE_SUB_CATE:
			target.setSubCategory(value.toString());
			break;
		case CODE_HREF:
			target.setHref(value.toString());
			break;
		case CODE_POIDESC: 
		    // If parsing throws partway, setBusStops is never reached and the bus stops stay
		    // unset.
		    try {
                target.setBusStops(optBusStops(value.toString()));
            } catch(Exception e) {
               // malformed stop descriptions are ignored
            }
			break;
        }
	}
	
    /**
     * Returns null for null or empty input. Example: "B1:10,11;B2:12.I" becomes "B1:10,11;B2:12"
     * and yields B1 (up 10, down 11) and B2 (up 12, no down id).
     */
    private BusStop[] optBusStops(String poidesc) {
        if (poidesc == null || poidesc.length() == 0) {
            return null;
        }
        poidesc = removeSuffix(poidesc);
        String[] stopInfos = poidesc.split(";");
        BusStop[] stops = new BusStop[stopInfos.length];

        for (int i = 0; i < stopInfos.length; ++i) {
            final String stopInfo = stopInfos[i];
            BusStop stop = new BusStop();

            // An entry without ':' gives index -1, and the substring throws; the caller catches
            // it.
            int index = stopInfo.indexOf(':');
            stop.setBusName(stopInfo.substring(0, index));
            final String stopIds = stopInfo.substring(index + 1);
            index = stopIds.indexOf(",");
            // The check is index > 0, so a leading comma is not split. With ",12", the whole text
            // becomes the up id.
            if (index > 0) {
                stop.setUpStopId(stopIds.substring(0, index));
                stop.setDownStopId(stopIds.substring(index + 1));
            } else {
                stop.setUpStopId(stopIds);
            }
            stops[i] = stop;
        }
        return stops;
    }
	
    /**
     * Cuts at the first ".I" and looks for ".O" only when there is no ".I". A marker at position 0
     * leaves the text unchanged, so "A:1.O" becomes "A:1" but ".Ox" stays ".Ox".
     */
    private String removeSuffix(String poidesc) {
        int index = poidesc.indexOf(".I");
        if (index < 0) {
            index = poidesc.indexOf(".O");
        }
        if (index > 0) {
            poidesc = poidesc.substring(0, index);
        }
        return poidesc;
    }
}
