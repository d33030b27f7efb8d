/*
 * Stroke paint, width 2, in a half-opaque blue (alpha 150 of 255), tied to a GpsView.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Color;
import android.graphics.Paint;

class GpsStrokePaint extends Paint {

    final GpsView gpsView;

    GpsStrokePaint(GpsView view) {
      gpsView = view;
      setColor(Color.argb(150, 19, 106, 233));
      setStrokeWidth(2.0f);
      setStyle(Style.STROKE);
    }
  }
