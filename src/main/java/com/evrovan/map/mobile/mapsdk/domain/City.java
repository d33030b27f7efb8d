/*
 * Each new city starts with the shared Country.china instance as parent.
 */
package com.evrovan.map.mobile.mapsdk.domain;

public class City extends Place {

    public City() {
        this.parent = Country.china;
    }
}
