/*
 * Opaque black stroke paint; LayerView uses it in debug mode to outline and label each tile
 * bitmap.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Color;
import android.graphics.Paint;

class OutlinePaint extends Paint {

    final LayerView layerView;

    OutlinePaint(LayerView view) {
      layerView = view;
      setColor(Color.BLACK);
      setStyle(Style.STROKE);
    }
  }
