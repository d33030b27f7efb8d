/*
 * Public-field holder for one query: its keywords, city, matched features and paging counters;
 * features starts null.
 */
package com.evrovan.map.mobile.domain.interim;

import java.util.ArrayList;

public class InterimItem {
	public String id;
	public String keyword;
	public String term;
	public String cityName;
	public ArrayList<InterimFeature> features = null;
	public int curResult;
	public int resultCount;
	public int pageCount;
	public int curPage;
}
