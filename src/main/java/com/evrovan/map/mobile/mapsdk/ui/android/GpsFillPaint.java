/*
 * Fill paint in a mostly transparent blue, alpha 25 of 255, tied to a GpsView.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Color;
import android.graphics.Paint;

class GpsFillPaint extends Paint {

    final GpsView gpsView;

    GpsFillPaint(GpsView view) {
      gpsView = view;
      setColor(Color.argb(25, 114, 160, 209));
      setStyle(Style.FILL);
    }
  }
