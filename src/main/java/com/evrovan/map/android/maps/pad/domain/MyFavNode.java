/*
 * Poi subclass that adds a boolean set flag, which starts false, and can be built by copying the
 * data ID, name, address, phone and location of an existing Poi.
 */
package com.evrovan.map.android.maps.pad.domain;

import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.geometry.Coordinate;

public class MyFavNode extends Poi {
    public boolean set;

    public MyFavNode(Poi node) {
        setDataID(node.getDataID());
        setName(node.getName());
        setAddress(node.getAddress());
        setPhone(node.getPhone());
        setGeo(node.getGeo());
        set = false;
    }

    public MyFavNode(String dataID, String name, String address, String phone, Coordinate geo) {
        set = false;
    }

}
