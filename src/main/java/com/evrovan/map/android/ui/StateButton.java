/*
 * Stacks two images and shows the first while unselected and the second while selected, swapping
 * them whenever setSelected is called.
 */
package com.evrovan.map.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 有状态持有的按钮
 * 
 *
 */
public class StateButton extends FrameLayout {
    private ImageView normalView;
    private ImageView pressedView;
    /**
     * states must hold at least two drawable resource ids; only the first two are used.
     */
    public StateButton(Context context, Integer[] states) {
        this(context, states, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    /**
     * Both images get the same size and position, with the second hidden, so the first image shows
     * until the button is selected.
     */
    public StateButton(Context context, Integer[] states, int width, int height) {
        super(context);
        setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height);
        normalView = new ImageView(context);
        normalView.setImageResource(states[0]);
        addView(normalView, params);
        pressedView = new ImageView(context);
        pressedView.setImageResource(states[1]);
        pressedView.setVisibility(View.INVISIBLE);
        addView(pressedView, params);

    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE keeps the hidden image in the layout, so the button's size stays the same when
        // the selected state changes.
        normalView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        pressedView.setVisibility(selected ?View.VISIBLE : View.INVISIBLE);

    }
}
