/*
 * Fills a Data object with paging fields and a list of features. Each key is turned into a small
 * code through a shared KeyMatcher, and the switch acts on that code. The integer fields are
 * parsed from value.toString(), so a non-numeric value throws NumberFormatException. Feature
 * entries are handed one by one to a Parser built around FeatureHandler.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.Data;
import com.evrovan.map.mobile.poisearch.domain.Feature;
import com.evrovan.map.mobile.utils.parser.AbstractHandler;
import com.evrovan.map.mobile.utils.parser.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHandler extends AbstractHandler<Data> {
    private static final int CODE_CUR_PAGE = 1;
    private static final int CODE_ID = 2;
    private static final int CODE_PAGE_COUNT = 3;
    private static final int CODE_CUR_RESULT = 4;
    private static final int CODE_RESULT_COUNT = 5;
    private static final int CODE_FEATURE = 6;

    /**
     * Built once in the static block and only read afterwards, so all instances share it.
     */
    private static KeyMatcher keyMatcher;
    
    static {
        keyMatcher = new KeyMatcher(8);
        keyMatcher.add("curpage", CODE_CUR_PAGE);
        keyMatcher.add("id", CODE_ID);
        keyMatcher.add("pagecount", CODE_PAGE_COUNT);
        keyMatcher.add("curresult", CODE_CUR_RESULT);
        keyMatcher.add("resultcount", CODE_RESULT_COUNT);
        keyMatcher.add("Feature", CODE_FEATURE);
    }

    public DataHandler() {
        
    }

    @Override
    public Data onPrepare() {
        return new Data();
    }
    
    @Override
    public void handleAttribute(Data target, String key, Object value) {
        // Unknown keys map to KeyMatcher.NONE_MATCH, which matches no case, so they are ignored.
        switch(keyMatcher.match(key)) {
        case CODE_CUR_PAGE:
            target.setCurrentPage(Integer.parseInt(value.toString()));
            break;
        case CODE_ID:
            target.setId(value.toString());
            break;
        case CODE_PAGE_COUNT:
            target.setPageCount(Integer.parseInt(value.toString()));
            break;
        case CODE_CUR_RESULT:
            target.setCurrentResult(Integer.parseInt(value.toString()));
            break;
        case CODE_RESULT_COUNT:
            target.setResultCount(Integer.parseInt(value.toString()));
            break;
        case CODE_FEATURE:
            parseFeature(target, value);
            break;
        }
    }

    /**
     * A single JSONObject is wrapped in a one-element array, so both shapes go through one loop.
     * Any other value type fails the cast with ClassCastException.
     */
    private void parseFeature(Data data, Object json) {
        JSONArray array;
        if (json instanceof JSONObject) {
            array = new JSONArray();
            array.put(json);
        } else{
            array = (JSONArray) json;
        }

        // One parser is reused for every element of the array.
        Parser<Feature> featureParser = new Parser<Feature>(new FeatureHandler());
        int size = array.length();
        for (int i = 0; i < size; ++i) {
            // A failing element is logged and skipped while the rest are still added. For example,
            // if the 2nd of 3 elements throws, Data ends up with 2 features.
            try {
                Feature f = featureParser.parse(array.getJSONObject(i));
                data.addFeature(f);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
