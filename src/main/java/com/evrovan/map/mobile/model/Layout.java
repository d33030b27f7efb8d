package com.evrovan.map.mobile.model;

import com.evrovan.map.mobile.geometry.Geometry;
import com.evrovan.map.mobile.geometry.Point;

import java.util.List;

/**
 * 布局属性属性
 */
public interface Layout {
    /**
     * 取得瓦片像素宽度
     */
    public float getTilePixelWidth();

    /**
     * 取得瓦片像素高度
     */
    public float getTilePixelHeight();

    /**
     * 取得瓦片地理宽度
     */
    public float getTileGeoWidth();

    /**
     * 取得瓦片地理高度
     */
    public float getTileGeoHeight();

    /**
     * 取得单位米的像素宽度
     */
    public float getPixelWidth(Point point);

    /**
     * 取得单位米的像素高度
     */
    public float getPixelHeight(Point point);

    /**
     * 取得某几何范围内的瓦片列表
     */
    public List<Tile> getTile(Layer layer, Geometry geometry, int xDiff, int yDiff);

    /**
     * 取得某坐标点的瓦片
     */
    public Tile getTile(Layer layer, Point point);

    /**
     * 获取补边后的tile地址列表,去重
     */
    public String[] getPath(Layer layer, Tile tile);
}
