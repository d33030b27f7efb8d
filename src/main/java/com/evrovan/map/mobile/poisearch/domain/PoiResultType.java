/*
 * Lists the kinds of result a search can produce, as chosen by SearchResult.getType.
 */
package com.evrovan.map.mobile.poisearch.domain;

public enum PoiResultType {
	TYPE_ID,TYPE_SEARCH,TYPE_THROUGH,TYPE_THROUGH_GO;
}
