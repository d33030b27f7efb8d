/*
 * A bare View with one helper that turns three drawable resource ids into a StateListDrawable with
 * normal, focused and pressed looks.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class StateButtonView extends View {

    public StateButtonView(Context context) {
        super(context);
    }

    /**
     * drawableIds must hold at least three ids in the order normal, focused, pressed.
     */
    public StateListDrawable createStateDrawable(Integer[] drawableIds) {
        StateListDrawable states = new StateListDrawable();
        Drawable normalDrawable = getResources().getDrawable(drawableIds[0]);
        Drawable focusedDrawable = getResources().getDrawable(drawableIds[1]);
        Drawable pressedDrawable = getResources().getDrawable(drawableIds[2]);

        // A StateListDrawable shows the first added state set that the view's state matches, so
        // pressed-and-enabled must come before the broader sets, and EMPTY_STATE_SET, which
        // matches any state, must come last as the fallback to the normal image.
        states.addState(View.PRESSED_ENABLED_STATE_SET, pressedDrawable);
        states.addState(View.ENABLED_FOCUSED_STATE_SET, focusedDrawable);
        states.addState(View.ENABLED_STATE_SET, normalDrawable);
        states.addState(View.FOCUSED_STATE_SET, focusedDrawable);
        states.addState(View.EMPTY_STATE_SET, normalDrawable);

        return states;
    }

}
