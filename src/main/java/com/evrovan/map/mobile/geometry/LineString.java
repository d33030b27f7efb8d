/*
 * Holds a polyline as coordinates, each tagged with the pyramid layer from which it is displayed,
 * and returns the points visible at a requested layer. A point is kept when its display layer's
 * pyramid index is not greater than the requested layer's index, and each filtered array is cached
 * per layer. When a subset has more than 600 points, the whole line is run through the polyline
 * encoder. The decoded points and levels then replace the stored coordinates and display layers
 * before filtering again.
 */
package com.evrovan.map.mobile.geometry;

import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Pyramid;
import com.evrovan.map.mobile.utils.polyline.EncodedPolyline;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineString extends Geometry {

	/**
	 * Per-layer cache of filtered coordinates, filled by getCoordinate(Pyramid, Layer).
	 */
	private Map<Layer, Coordinate[]> lyrCoordMap = new HashMap<Layer, Coordinate[]>();
	
	private String TAG = "LineString";

	Layer[] displayLyrs;
	Coordinate[] coords;

	public LineString(float[] xyz, int step, Layer[] displayLayers, GeometryFactory factory) {
		super(factory);
		displayLyrs = displayLayers;
		// xyz is read in groups of step floats: six floats with step 3 give two coordinates, and
		// with step 2 each z becomes 0.
		coords = new Coordinate[xyz.length / step];
		for (int i = 0,idx=0; i < xyz.length; i+=step,idx++) {
			if(step==3)
				coords[idx] = new Coordinate(xyz[i], xyz[i + 1], xyz[i + 2]);
			else if(step==2)
				coords[idx] = new Coordinate(xyz[i], xyz[i + 1], 0f);
		}
	}

	public LineString(Coordinate[] coords,Layer[] displayLayers, GeometryFactory factory) {
		super(factory);
		this.coords = coords;
		displayLyrs = displayLayers;
	}

	@Override
	public Bound getBound() {
		if (bound == null) {
			bound = createBound(coords);
		}
		return bound;
	}
	
	public Coordinate[] getCoordinate() {
		return coords;
	}
	
	/**
	 * displayLyrs runs parallel to coords, so i must be a valid coordinate index.
	 */
	public Layer getDisplayLayer(int i){
		return displayLyrs[i];
	}

	public Coordinate[] getCoordinate(Pyramid pyramid, Layer layer){
		Coordinate[] result = lyrCoordMap.get(layer);
		int targetIdx = pyramid.getLayerIndex(layer);
		if(result==null){
			List<Coordinate> cs = new ArrayList<Coordinate>();
			for (int i=0;i<coords.length;i++) {
				Layer pointLyr = getDisplayLayer(i);
				if(pyramid.getLayerIndex(pointLyr)<=targetIdx){
					cs.add(coords[i]);
				}
			}
			result = cs.toArray(new Coordinate[cs.size()]);
			lyrCoordMap.put(layer, result);
		}
		// too many points for this layer: simplify the line and reassign display layers from the encoded levels
		if(result.length>600){
			// Only x and y are interleaved for the encoder.
			double [] pts = new double[coords.length*2];
			for(int c=0;c<coords.length;c++){
				pts[c*2]=coords[c].getX();
				pts[c*2+1]=coords[c].getY();
			}
			EncodedPolyline l = PolylineEncoder.encode(pts, 0, 6, 5.0, 18);
			ArrayList<Coordinate> points = PolylineEncoder.decodePoints(l.getPoints(), 0);
			ArrayList<Integer> levels = PolylineEncoder.decodeNumbers(l.getLevels());
			Coordinate[] cs = new Coordinate[points.size()];
			Layer[] disLyr = new Layer[points.size()];
			for (int i = 0; i < points.size(); i++) {
				cs[i] = points.get(i);
				// If the level count differs from the point count, every point falls back to the
				// pyramid's layer at index 0.
				if(levels.size()==points.size())
					disLyr[i] = pyramid.getLayer(levels.get(i));
				else
					disLyr[i] = pyramid.getLayer(0);
			}
			// Replacing coords and displayLyrs affects every later call on this line.
			coords = cs;
			displayLyrs=disLyr;
			List<Coordinate> cs2 = new ArrayList<Coordinate>();
			for (int i=0;i<coords.length;i++) {
				Layer pointLyr = getDisplayLayer(i);
				if(pyramid.getLayerIndex(pointLyr)<=targetIdx){
					cs2.add(coords[i]);
				}
			}
			result = cs2.toArray(new Coordinate[cs2.size()]);
			lyrCoordMap.put(layer, result);
		}
		return result;
	}
}
