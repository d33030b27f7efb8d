package com.evrovan.map.mobile.model;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Geometry;

/**
 * 瓦片（块）
 */
public interface Tile {

    /**
     * 瓦片所在的图层
     */
    Layer getLayer();

    /**
     * 在图层中,与起点的距离
     */
    double getCenterDistance();

    /**
     * 块横坐标
     */
    int getImageX();

    /**
     * 块纵坐标
     */
    int getImageY();

    /**
     * 瓦片地址
     */
    String getPath();

    /**
     * 瓦片范围
     */
    Geometry getRegion();

    /**
     * 瓦片地理宽度
     */
    double getGeoWidth();

    /**
     * 瓦片地理高度
     */
    double getGeoHeight();

    /**
     * 瓦片左上角地理坐标x
     */
    double getGeoLeft();

    /**
     * 瓦片右下角地理坐标x
     */
    double getGeoRight();

    /**
     * 瓦片左上角地理坐标y
     */
    double getGeoTop();

    /**
     * 瓦片右下角地理坐标y
     */
    double getGeoBottom();

    /**
     * 瓦片中心地理坐标x
     */
    double getCenterX();

    /**
     * 瓦片中心地理坐标y
     */
    double getCenterY();

    /**
     * 瓦片像素宽度
     */
    int getPixelWidth();

    /**
     * 瓦片像素高度
     */
    int getPixelHeight();

    /**
     * 视图方面的左上角x
     */
    int getLayoutLeft();

    /**
     * 视图方面的左上角y
     */
    int getLayoutTop();

    /**
     * 设置视图方面的左上角x
     */
    void setLayoutLeft(int left);

    /**
     * 设置视图方面的左上角y
     */
    void setetLayoutTop(int top);

    /**
     * 取该块的地理范围
     */
    Bound getBound();
}
