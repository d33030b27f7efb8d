/*
 * Holds the single shared ChinaCountry instance that City and Province use as parent.
 */
package com.evrovan.map.mobile.mapsdk.domain;

public class Country extends Place {

    public static final Country china = new ChinaCountry();

}
