/*
 * Reads the display's density and uses it as a scale factor, never letting it drop below 1.
 */
package com.evrovan.map.mobile.mapsdk.util;

import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtils {

    public static float getXScaleRate(Display display) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float rate = dm.density;
        // A density of 0.75 returns 1, and a density of 2.0 returns 2.0 unchanged.
        return rate < 1 ? 1 : rate;
    }

    public static float getYScaleRate(Display display) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float rate = dm.density;
        return rate < 1 ? 1 : rate;
    }
}
