/*
 * Orders tile load tasks by the straight-line distance from each task's tile center to the center
 * of the layer view's currentBound, nearest first. The center is read again at every comparison,
 * so currentBound must be set before sorting.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import java.util.Comparator;

class DistanceComparator implements Comparator<LayerView.TileLoadTask> {

    final LayerView layerView;

    DistanceComparator(LayerView view) {
      layerView = view;
    }

    @Override
    public int compare(LayerView.TileLoadTask t1, LayerView.TileLoadTask t2) {
      double c1 = distanceToCenter(t1);
      double c2 = distanceToCenter(t2);
      return c1 < c2 ? -1 : (c1 > c2 ? 1 : 0);
    }

    private double distanceToCenter(LayerView.TileLoadTask t1) {
      float centerX = this.layerView.currentBound.getCenterX();
      float centerY = this.layerView.currentBound.getCenterY();
      return Math.sqrt(Math.pow(centerX - t1.tile.getCenterX(), 2) + Math.pow(centerY - t1.tile.getCenterY(), 2));
    }
  }
