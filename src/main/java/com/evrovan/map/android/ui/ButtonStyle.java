/*
 * Wraps one StateButtonView built from the given Context. setbg hands its drawable ids unchanged
 * to createStateDrawable and returns the resulting Drawable.
 */
package com.evrovan.map.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evrovan.map.mobile.mapsdk.ui.android.StateButtonView;

/**
 * Builds button backgrounds from three images: normal, focused, pressed.
 */
public class ButtonStyle {
    private StateButtonView stateView;

    public ButtonStyle(Context context) {
        stateView = new StateButtonView(context);
    }

    public Drawable setbg(Integer... ids) {
        return stateView.createStateDrawable(ids);
    }
}
