/*
 * Province with Country.china as parent and a growing city list; getCities hands out the live list
 * itself.
 */
package com.evrovan.map.mobile.mapsdk.domain;

import java.util.ArrayList;

public class Province extends Place {

    private ArrayList<City> cities;

    public Province() {
        this.parent = Country.china;
        this.cities = new ArrayList<City>();
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void addCity(City city) {
        cities.add(city);
    }
}
