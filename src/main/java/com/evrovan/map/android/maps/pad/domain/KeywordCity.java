/*
 * Plain holder that pairs a city name with a result count.
 */
package com.evrovan.map.android.maps.pad.domain;

public class KeywordCity {
    public String name ;
    public int resultCount ;
}
