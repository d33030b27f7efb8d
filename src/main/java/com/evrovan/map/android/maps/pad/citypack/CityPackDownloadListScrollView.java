/*
 * A ScrollView that passes every change of scroll position to a public listener field, which
 * callers assign directly. With no listener set, it scrolls like a plain ScrollView.
 */
package com.evrovan.map.android.maps.pad.citypack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the pack page that reports each scroll to its listener.
 */
public class CityPackDownloadListScrollView extends ScrollView {
    public OnScrollListener listener;

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    public CityPackDownloadListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener receives the new and old offsets only after
        // the view's own handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(l, t, oldl, oldt);
        }
    }
}
