/*
 * Parses a search reply: each call wraps a new SearchResultHandler in a new Parser and returns the
 * filled SearchResult. JSON errors propagate to the caller.
 */
package com.evrovan.map.mobile.poisearch.parser;

import com.evrovan.map.mobile.poisearch.domain.SearchResult;
import com.evrovan.map.mobile.utils.parser.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser {

    public SearchResult parse(JSONObject json) throws JSONException {
        Parser<SearchResult> parser = new Parser<SearchResult>(new SearchResultHandler());
        return parser.parse(json);
    }
}
