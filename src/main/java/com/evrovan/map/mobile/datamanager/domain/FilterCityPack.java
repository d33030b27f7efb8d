/*
 * Holds a CityPack together with an int filter value. Neither field is set by this class.
 */
package com.evrovan.map.mobile.datamanager.domain;

public class FilterCityPack {

    public static int FILTER_CONFLIT;
    public static int FILTER_OLD;

    public CityPack cityPack;
    public int filter;
}
