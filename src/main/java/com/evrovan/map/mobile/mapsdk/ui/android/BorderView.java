/*
 * Draws a frame along the left, bottom and right edges of the view, with no top edge. Each edge is
 * a white band whose thickness comes from ViewUtils.getPixel applied to 4.0F. Each band is filled
 * with borderColor inset by one pixel, which leaves a one-pixel white outline.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrovan.map.mobile.utils.android.view.ViewUtils;

class BorderView extends View {
    /** 基本的边框轮廓宽度 */
    private int borderWidth;
    /** 基本的边框轮廓高度 */
    private int borderHeight;
    /** 边框内部颜色 */
    public int borderColor;
    /** 边框基本样式，填充 */
    private Paint paint = new Paint();

    public BorderView(Context context) {
        super(context);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Width and height are computed once here, so a later change in display metrics does not
        // resize the bands.
        borderWidth = ViewUtils.getPixel(getContext(), 4.0F);
        borderHeight = ViewUtils.getPixel(getContext(), 4.0F);

        borderColor = Color.BLACK;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // draw border外框
        paint.setColor(Color.WHITE);
        // The rectangles are the left, bottom and right bands in that order, each spanning the
        // full view height or width.
        canvas.drawRect(0, 0, borderWidth, h, paint);
        canvas.drawRect(0, h - borderHeight, w, h, paint);
        canvas.drawRect(w - borderWidth, 0, w, h, paint);
        // 边框内部颜色填充
        paint.setColor(borderColor);
        // Each fill sits one pixel inside its white band, so with borderWidth 8 the left fill
        // covers x from 1 to 7.
        canvas.drawRect(1, 1, borderWidth - 1, h - 1, paint);
        canvas.drawRect(1, h - borderHeight + 1, w - 1, h - 1, paint);
        canvas.drawRect(w - borderWidth + 1, 1, w - 1, h - 1, paint);
    }

}
