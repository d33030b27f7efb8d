package com.evrovan.map.mobile.mapsdk.ui.android.touch;

/**
 * One pointer of a touch event: pointer id and pixel position.
 */
public class TouchPoint
{
    public int id;

    public int x;

    public int y;

    public TouchPoint(int id, int x, int y)
    {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
