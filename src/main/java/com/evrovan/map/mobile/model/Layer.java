package com.evrovan.map.mobile.model;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;

/**
 * 层接口
 */
public interface Layer {
    /**
     * 布局属性属性
     */
    Layout getLayout();

    /**
     * 图层编号
     */
    int getId();

    /**
     * 图层数据边界
     */
    Bound getBound();

    /**
     * 图层数据中心点
     */
    Coordinate getCenter();

    /**
     * 图层所有数据像素宽度
     */
    public long getPixelWidth();

    /**
     * 图层所有数据像素高度
     */
    public long getPixelHeight();

    /**
     * 数据地理宽度
     */
    public double getGeoWidth();

    /**
     * 数据地理高度
     */
    public double getGeoHeight();

    /**
     * 横向块数量
     */
    public int getTileCountX();

    /**
     * 纵向瓦片数量
     */
    public int getTileCountY();

    /**
     * 在金字塔中的索引
     */
    public int getIndex();
}
