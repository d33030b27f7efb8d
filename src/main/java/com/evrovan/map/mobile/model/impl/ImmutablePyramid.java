/*
 * Wraps a caller-supplied list of layers as a read-only pyramid: lookups read that list in place,
 * and the methods that would add or remove layers throw UnsupportedOperationException.
 */
package com.evrovan.map.mobile.model.impl;

import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Pyramid;

import java.util.Iterator;
import java.util.List;

public class ImmutablePyramid implements Pyramid {

	private List<Layer> layers;
	
	public ImmutablePyramid(List<Layer> layers){
		this.layers = layers;
	}
	public int layerSize() {
		return layers.size();
	}

	/**
	 * Indexes that are negative or at least the size yield null instead of an exception.
	 */
	public Layer getLayer(int n) {
		return n < layers.size() && n >= 0 ? layers.get(n) : null;
	}

	public Iterator<Layer> layerIterator() {
		return layers.iterator();
	}

	/**
	 * Scans the whole list without stopping, so with duplicate ids the last matching layer is
	 * returned, and null when none match.
	 */
	public Layer getLayerById(int id) {
		Layer result = null;
		Iterator<Layer> i = layers.iterator();
		while (i.hasNext()){
			Layer l = i.next();
			if (l.getId() == id){
				result = l;
			}
		}
		return result;
	}

	public boolean add(Layer layer) {
		throw new UnsupportedOperationException();
	}

	public void add(Layer layer, int index) {
		throw new UnsupportedOperationException();
	}

	public boolean remove(Layer layer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * indexOf relies on the layers' equals, so for IdentifiableLayer any layer with the same id
	 * matches; the result is -1 when none is found.
	 */
	public int getLayerIndex(Layer layer) {
		return this.layers.indexOf(layer);
	}

}
