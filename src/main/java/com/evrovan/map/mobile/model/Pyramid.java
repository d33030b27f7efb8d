package com.evrovan.map.mobile.model;

import java.util.Iterator;

/**
 * 金字塔结构
 */
public interface Pyramid {
    /**
     * 添加图层
     */
    public void add(Layer layer, int index);

    /**
     * 添加图层
     */
    public boolean add(Layer layer);

    /**
     * 移除图层
     */
    public boolean remove(Layer layer);

    /**
     * 取个数
     */
    public int layerSize();

    /**
     * 取图层
     */
    public Layer getLayer(int index);

    /**
     * 根据图层id取图层
     */
    public Layer getLayerById(int id);

    /**
     * 取图层索引
     */
    public int getLayerIndex(Layer layer);

    /**
     * 取图层迭代器
     */
    public Iterator<Layer> layerIterator();
}
