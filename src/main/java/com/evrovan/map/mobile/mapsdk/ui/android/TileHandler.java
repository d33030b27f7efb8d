/*
 * Runs on the looper it is given, which LayerView sets to the main looper. For each finished
 * TileLoadTask that is still current, it caches the tile and redraws the view.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TileHandler extends Handler {
	final LayerView layerView;
	TileHandler(LayerView layerView, Looper looper) {
		super(looper);
		this.layerView = layerView;
	}

	@Override
	public void handleMessage(Message message) {
		LayerView.TileLoadTask task = (LayerView.TileLoadTask) message.obj;
		if (task.isStillCurrent()) {
			layerView.tileCache.put(task.tile, task.cachedTile);
			layerView.invalidate();
		}
	}
}
