/*
 * Supplies a static helper that builds a StateListDrawable for map point markers from a normal, a
 * selected and a pressed image. The View constructor adds nothing of its own.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class Style extends View {


    public Style(Context context) {
        super(context);
    }
    /**
     * 构造Point的样式
     * 
     * @param backgroundDrawable
     *            处于普通状态的图片
     * @param selectedDrawable
     *            处于被选中状态的图片
     * @param focusedDrawable
     *            处于被点击状态的图片
     * @return point的样式对象
     */
    public static final StateListDrawable createPointStyle(final Drawable backgroundDrawable,
            final Drawable selectedDrawable, final Drawable focusedDrawable) {
        final StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so order matters. A pressed,
        // enabled view gets focusedDrawable before the focus rules are checked, and
        // EMPTY_STATE_SET comes last to catch every other state.
        sld.addState(View.PRESSED_ENABLED_STATE_SET, focusedDrawable);
        sld.addState(View.ENABLED_FOCUSED_STATE_SET, selectedDrawable);
        sld.addState(View.ENABLED_STATE_SET, backgroundDrawable);
        sld.addState(View.FOCUSED_STATE_SET, selectedDrawable);
        sld.addState(View.EMPTY_STATE_SET, backgroundDrawable);
        return sld;
    }
}
