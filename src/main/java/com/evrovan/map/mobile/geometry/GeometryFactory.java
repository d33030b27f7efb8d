package com.evrovan.map.mobile.geometry;

/**
 * 几何对象工厂，随几何对象传递
 */
public class GeometryFactory {
}
