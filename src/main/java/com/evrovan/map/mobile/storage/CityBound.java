package com.evrovan.map.mobile.storage;

/**
 * Tile-index bounds of one layer of a city file, filled in by native code: x runs from left to
 * right, y from bottom to top.
 */
public class CityBound {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
