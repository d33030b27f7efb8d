package com.evrovan.map.android.maps.pad.citypack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row menu of the pack page. It hides itself once a slide-out (showing false) has ended; it stays
 * invisible rather than gone, so its width is known for the next slide-in.
 */
public class ContextMenuLinearLayout extends LinearLayout {
    public boolean showing = false;

    public ContextMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (!showing) {
            setVisibility(INVISIBLE);
        }
    }
}
