/*
 * Clips a polyline against a rectangle given as {minX, minY, maxX, maxY}. clipSegment clips each
 * segment on its own. Consecutive clipped segments are then joined into one part for as long as
 * they stay connected inside the rectangle.
 */
package com.evrovan.map.mobile.geometry.util;

import com.evrovan.map.mobile.geometry.Coordinate;

import java.util.ArrayList;

/**
 * 折线裁剪：按矩形 {minX, minY, maxX, maxY} 把折线裁成若干段
 */
public class ClipTool {

	/**
	 * @return 每段为 ArrayList&lt;Coordinate&gt;，段与段之间在矩形外断开
	 */
	public ArrayList clipMultiPolyline(Coordinate[] pts, double[] bounds) {
		ArrayList<ArrayList<Coordinate>> result = new ArrayList<ArrayList<Coordinate>>();
		if (pts == null)
			return result;
		ArrayList<Coordinate> part = null;
		for (int i = 0; i + 1 < pts.length; i++) {
			Coordinate[] seg = clipSegment(pts[i], pts[i + 1], bounds);
			if (seg == null) {
				part = null;
				continue;
			}
			// A new part starts when none is open or when the segment was cut at its start.
			// clipSegment returns the original start object when that end is not cut, so an
			// identity check detects re-entry.
			if (part == null || seg[0] != pts[i]) {
				part = new ArrayList<Coordinate>();
				part.add(seg[0]);
				result.add(part);
			}
			part.add(seg[1]);
			// A cut end means the line leaves the rectangle here, so the next kept segment opens a
			// new part.
			if (seg[1] != pts[i + 1])
				part = null;
		}
		// A one-point line has no segments. It yields a part only if the point lies inside, edges
		// included.
		if (pts.length == 1 && inside(pts[0], bounds)) {
			part = new ArrayList<Coordinate>();
			part.add(pts[0]);
			result.add(part);
		}
		return result;
	}

	private static boolean inside(Coordinate c, double[] b) {
		return c.getX() >= b[0] && c.getY() >= b[1] && c.getX() <= b[2] && c.getY() <= b[3];
	}

	/**
	 * Liang-Barsky 线段裁剪；端点在矩形内时原样返回该端点对象，完全在外返回 null
	 */
	private static Coordinate[] clipSegment(Coordinate a, Coordinate b, double[] r) {
		double x0 = a.getX(), y0 = a.getY();
		double dx = b.getX() - x0, dy = b.getY() - y0;
		double[] p = { -dx, dx, -dy, dy };
		// p and q pair with the left, right, bottom and top edges, and t0..t1 narrows to the
		// inside range. For example, (0,5)-(10,5) against {2,0,8,10} gives t0 0.2 and t1 0.8,
		// which is (2,5)-(8,5).
		double[] q = { x0 - r[0], r[2] - x0, y0 - r[1], r[3] - y0 };
		double t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0)
					return null;
			} else {
				double t = q[i] / p[i];
				if (p[i] < 0) {
					if (t > t1)
						return null;
					if (t > t0)
						t0 = t;
				} else {
					if (t < t0)
						return null;
					if (t < t1)
						t1 = t;
				}
			}
		}
		Coordinate c0 = t0 == 0 ? a : new Coordinate((float) (x0 + t0 * dx), (float) (y0 + t0 * dy));
		Coordinate c1 = t1 == 1 ? b : new Coordinate((float) (x0 + t1 * dx), (float) (y0 + t1 * dy));
		return new Coordinate[] { c0, c1 };
	}
}
