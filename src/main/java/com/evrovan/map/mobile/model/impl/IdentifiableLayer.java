/*
 * Represents one map layer identified by an integer id, holding the layout that cuts it into tiles
 * and its geographic bound. Equality and hashing use the id alone, so two instances with the same
 * id but different layouts or bounds count as the same layer, for example in list lookups by a
 * pyramid.
 */
package com.evrovan.map.mobile.model.impl;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Layout;

/**
 * 实现接口Layer，唯一标识
 */
public class IdentifiableLayer implements Layer{

	private int id;
	private Layout layout;
	private Bound bound;
	
	public IdentifiableLayer(int id, Layout layout, Bound bound){
		this.id = id;
		this.layout = layout;
		this.bound = bound;
	}
	
	public Bound getBound() {
		return bound;
	}

	public Coordinate getCenter() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public long getPixelWidth() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public long getPixelHeight() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public double getGeoWidth() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public double getGeoHeight() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Layout getLayout() {
		return this.layout;
	}

	public int getTileCountX() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getTileCountY() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getId() {
		return this.id;
	}
    /**
     * Only the id is compared, and layout and bound are ignored; any object that is not an
     * IdentifiableLayer is unequal, including null.
     */
    @Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IdentifiableLayer)) {
			return false;
		} else {
			IdentifiableLayer other = (IdentifiableLayer) obj;
			return (other.getId() == this.getId());
		}
	}
    /**
     * Derived from the id only, which keeps it consistent with equals; id 5 gives 17*37+5 = 634.
     */
    @Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 37 + id;
		return hash;
	}
	/**
	 * Id 792 maps to 18, and every other id maps to 728 minus the id, so id 720 gives 8 and ids
	 * above 728 give negative results.
	 */
	@Override
	public int getIndex() {
		return id == 792 ? 18 : (728 - id);
	}
}
