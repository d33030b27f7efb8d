/*
 * Holds a place as a uid, a name and a coordinate, and picks how to describe it to a search: a
 * coordinate wins over the uid, and the uid wins over the name.
 */
package com.evrovan.map.android.maps.pad.domain;

import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.mobile.geometry.Coordinate;

public class TipsPoi {

    public String uid = null;
    public String name = null;
    public Coordinate geo = null;

    /**
     * The strings are shared with the original, but the coordinate is rebuilt, so the copy's geo
     * can change without affecting the original.
     */
    public TipsPoi clone(){
        TipsPoi someTips = new TipsPoi();
        someTips.uid = this.uid;
        someTips.name = this.name;
        if(this.geo != null){
            someTips.geo = new Coordinate(this.geo.getX(),this.geo.getY());
        }
        return someTips;
    }

    public void clear() {
        name = null;
        uid = null;
        geo = null;
    }

    public boolean isGps() {
        return name != null && name.equals(TipStrings.gpsDes) && geo != null;
    }

    public boolean isMark() {
        return uid != null && uid.contains("Mark_");
    }

    public String getSearchType() {
        // Example: uid "u1", name "Home" and geo null give "uid"; once geo is set, the result is
        // "coord" whatever the uid.
        return isGps() || geo != null ? "coord" : (uid != null ? "uid" : "name");
    }

    public String getSearchDesc() {
        // A geo of (3.5, 7.25) gives "3.5,7.25"; without a geo it falls back to the uid, then the
        // name, matching getSearchType.
        return isGps() || geo != null ? geo.getX() + "," + geo.getY() : (uid != null ? uid : name);
    }

    public String getSearchName() {
        return name;
    }

    /**
     * Empty strings count the same as null here.
     */
    public boolean isNull() {
        return (uid == null || uid.equals("")) && (name == null || name.equals(""))
                && geo == null;
    }

    public boolean hasName() {
        return name != null && !name.equals("");
    }
}
