/*
 * Fills the whole view with one solid color, black unless the public color field is changed. The
 * field is copied into the paint on every draw, so a new value shows after the next invalidation.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class ColorFillView extends View {

    private Paint paint = new Paint();

    public ColorFillView(Context context) {
        super(context);
        paint =  new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        color = Color.BLACK;
    }
    public int color;

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(color);
        canvas.drawRect(0, 0, w, h, paint);
    }
}
