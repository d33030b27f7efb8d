/*
 * Polygon over a coordinate array. Its bound is computed on the first getBound call and cached in
 * the inherited field.
 */
package com.evrovan.map.mobile.geometry;

/**
 * 多边形，由闭合的外环坐标构成
 */
public class Polygon extends Geometry {

	private Coordinate[] coords;

	public Polygon(Coordinate[] coords, GeometryFactory factory) {
		super(factory);
		this.coords = coords;
	}

	@Override
	public Bound getBound() {
		// A null or empty array yields a null bound, so the bound is recomputed on each call.
		if (bound == null) {
			bound = createBound(coords);
		}
		return bound;
	}
}
