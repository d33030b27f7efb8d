/*
 * Paint whose color is preset to opaque black.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Paint;

final class BlackPaint extends Paint {
    BlackPaint() {
    	setColor(0xff000000);
    }
}
