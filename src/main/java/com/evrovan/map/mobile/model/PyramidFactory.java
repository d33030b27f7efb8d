/*
 * Builds the model objects through static methods. Each method passes its arguments straight to
 * one implementation class and returns it as an interface type: a layer from an id, layout and
 * bound; a fixed-pixel layout from tile pixel and geographic sizes; and a pyramid from a list of
 * layers.
 */
package com.evrovan.map.mobile.model;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.model.impl.IdentifiableLayer;
import com.evrovan.map.mobile.model.impl.ImmutablePyramid;
import com.evrovan.map.mobile.model.impl.PixelFixedLayout;

import java.util.List;

/**
 * 图层构造工厂类
 */
public class PyramidFactory {
    /**
     * 构造图层
     */
    public static Layer createLayer(int id, Layout layout, Bound bound) {

        return new IdentifiableLayer(id, layout, bound);
    }

    /**
     * 构造布局属性
     */
    public static Layout createLayout(int tileWidth, int tileHeight, float geoWidth, float geoHeight) {
        return new PixelFixedLayout(tileWidth, tileHeight, geoWidth, geoHeight);
    }

    /**
     * 构造金字塔
     */
    public static Pyramid createPyramid(List<Layer> layers) {
        return new ImmutablePyramid(layers);
    }
}
