/*
 * PoiNode subclass that adds a type string, which is null until assigned.
 */
package com.evrovan.map.android.maps.pad.domain;

import com.evrovan.map.mobile.poisearch.domain.PoiNode;

public class PopNode extends PoiNode {
    public String type = null;
}
