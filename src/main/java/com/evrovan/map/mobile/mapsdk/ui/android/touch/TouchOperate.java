package com.evrovan.map.mobile.mapsdk.ui.android.touch;

/**
 * One recorded touch action: its MotionEvent action, creation time in ms and pointer state.
 */
public class TouchOperate
{
    public int type;

    public long time;

    public TouchState state;

    public TouchOperate(int type, TouchState state)
    {
        this.type = type;
        this.state = state;
        this.time = System.currentTimeMillis();
    }
}
