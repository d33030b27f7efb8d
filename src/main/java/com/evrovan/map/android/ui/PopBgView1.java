/*
 * Draws a framed popup background from thirteen child views, each showing one drawable piece:
 * corners, sides, top and bottom edges each split in two, a top arrow, a bottom arrow and a
 * content fill. The constructors fix the arrow direction and offset before createViews adds the
 * pieces. onLayout recomputes all child bounds from the current size on every pass, and it places
 * an arrow only for TOP or BOTTOM. The height taken by the arrow's overhang is also returned by
 * getPaddingH.
 */
package com.evrovan.map.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class PopBgView1 extends FrameLayout {
    /**
     * Thickness of the edge bands that onLayout keeps clear around the content piece.
     */
    private int leftW = 10;
    private int rightW = 10;
    private int topH = 9;
    private int bottomH = 11;

    /**
     * The arrow's size; arrowH minus topH or bottomH is how far the arrow reaches past the frame.
     */
    private int arrowW = 42;
    private int arrowH = 30;

    public static final int    DERICT_NONE = 0;
    public static final int     DERICT_TOP = 1;
    public static final int     DERICT_RIGHT = 2;
    public static final int     DERICT_BOTTOM = 3;
    public static final int     DERICT_LEFT = 4;

    /**
     * Holds a DERICT_ value that selects the switch branch in onLayout and getPaddingH.
     */
    private int                 direct;
    /**
     * Share of the free edge span placed before the arrow, from 0 (arrow at the left) to 1 (arrow
     * at the right).
     */
    private float                   offset;

    private View                bgLt = null;
    private View            bgTl = null;
    private View            bgTr = null;
    private View                bgRt = null;

    private View                bgL = null;
    private View                bgR = null;

    private View                bgLb = null;
    private View            bgBl = null;
    private View            bgBr = null;
    private View                bgRb = null;

    private View            bgArrowT = null;
    private View            bgArrowB = null;

    private View            bgContent = null;

    public PopBgView1(Context context, int direct, float offset) {
        super(context);
        this.direct = direct;
        this.offset = offset;
        createViews(context);
    }

    public PopBgView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.direct = attrs.getAttributeIntValue(null, "direct", 0);
        // Missing attributes fall back to direction NONE and offset 0.
        this.offset = attrs.getAttributeFloatValue(null, "offset", 0);
        createViews(context);
    }

    public PopBgView1(Context context) {
        this(context, 1, 0.5f);
        // The children already exist from this(...); only this constructor converts the sizes
        // through ViewUtils.getPixel.
        this.leftW = ViewUtils.getPixel(getContext(), this.leftW);
        this.rightW = ViewUtils.getPixel(getContext(), this.rightW);
        this.topH = ViewUtils.getPixel(getContext(), this.topH);
        this.bottomH = ViewUtils.getPixel(getContext(), this.bottomH);
        this.arrowW = ViewUtils.getPixel(getContext(), this.arrowW);
        this.arrowH = ViewUtils.getPixel(getContext(), this.arrowH);

    }

    /**
     * Add order sets the drawing order, so the content piece, added last, is drawn over the rest.
     */
    private void createViews(Context context) {
        bgLt = new View(context);
        bgLt.setBackgroundResource(R.drawable.poplt1);
        addView(bgLt);

        // bgTl and bgTr share one drawable and together form the top edge, leaving the arrow's gap
        // between them.
        bgTl = new View(context); 
        bgTl.setBackgroundResource(R.drawable.popt1);
        addView(bgTl );

        bgTr = new View(context);
        bgTr.setBackgroundResource(R.drawable.popt1); 
        addView(bgTr);

        bgRt = new View(context); 
        bgRt.setBackgroundResource(R.drawable.poprt1); 
        addView(bgRt);

        bgL = new View(context);
        bgL.setBackgroundResource(R.drawable.popl1); 
        addView(bgL);
        bgR = new View(context);
        bgR.setBackgroundResource(R.drawable.popr1);
        addView(bgR);

        bgLb = new View(context); 
        bgLb.setBackgroundResource(R.drawable.poplb1); 
        addView(bgLb);

        bgBl = new View(context);
        bgBl.setBackgroundResource(R.drawable.popb1); 
        addView(bgBl );
        bgBr = new View(context);
        bgBr.setBackgroundResource(R.drawable.popb1); 
        addView(bgBr );

        bgRb = new View(context);
        bgRb.setBackgroundResource(R.drawable.poprb1); 
        addView(bgRb);

        bgArrowT = new View(context); 
        bgArrowT.setBackgroundResource(R.drawable.poparrowt1);
        addView(bgArrowT);

        bgArrowB = new View(context); 
        bgArrowB.setBackgroundResource(R.drawable.poparrowb);
        addView(bgArrowB);

        bgContent = new View(context);
        bgContent.setBackgroundResource(R.drawable.popcontent1);
        addView(bgContent);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int w = right - left;
        int h = bottom - top;

        int paddingTop = 0;
        switch (direct) {
        case DERICT_NONE:
            bgTl.layout(leftW, 0, w - rightW, topH);
            // Zero bounds hide a piece without removing it from the view.
            bgTr.layout(0, 0, 0, 0);

            bgBl.layout(leftW, h - bottomH + paddingTop, w - rightW, h + paddingTop);
            bgBr.layout(0, 0, 0, 0);

            bgArrowT.layout(0, 0, 0, 0);
            bgArrowB.layout(0, 0, 0, 0);
            break;
        case DERICT_TOP:
            // Take w=160, h=80, offset 0.25 and the default sizes. paddingTop is 30-9=21 and h
            // becomes 59. The span is 160-20-42=98, so tlw is (int)24.5=24 and trw is 74. bgTl
            // covers x 10..34, the arrow covers x 34..76 and y 0..30, and bgTr covers x 76..150.
            // The content runs over y 30..69.
            paddingTop = arrowH - topH;
            h -= paddingTop;
            int tlw = (int) ((w - rightW - leftW - arrowW) * offset);
            // Taking the remainder keeps tlw, the arrow width and trw summing to the whole span
            // despite truncation.
            int trw = w - rightW - leftW - arrowW - tlw;
            bgTl.layout(leftW, paddingTop, leftW + tlw, topH + paddingTop);
            bgTr.layout(w - rightW - trw, paddingTop, w - rightW, topH + paddingTop);

            // The shift by paddingTop lands the bottom edge on the view's real bottom, y 69..80 in
            // the example.
            bgBl.layout(leftW, h - bottomH + paddingTop, w - rightW, h + paddingTop);
            bgBr.layout(0, 0, 0, 0);

            bgArrowT.layout(leftW + tlw, 0, w - rightW - trw, 0 + topH + paddingTop);
            bgArrowB.layout(0, 0, 0, 0);
            break;
        case DERICT_RIGHT:
            // RIGHT and LEFT leave the split edges and arrows at their previous bounds.
            break;
        case DERICT_BOTTOM:
            paddingTop = 0;
            // Take w=160, h=80, offset 0.5. h becomes 80-19=61 and blw and brw are both 49. The
            // bottom edge pieces sit at y 50..61. The arrow covers x 59..101 and y 50..80,
            // reaching the view's bottom.
            h -= arrowH - bottomH;
            int blw = (int) ((w - rightW - leftW - arrowW) * offset);
            int brw = w - rightW - leftW - arrowW - blw;
            bgTl.layout(leftW, 0, w - rightW, topH);
            bgTr.layout(0, 0, 0, 0);

            bgBl.layout(leftW, h - bottomH, leftW + blw, h);
            bgBr.layout(w - rightW - brw, h - bottomH, w - rightW, h);

            bgArrowT.layout(0, 0, 0, 0);
            bgArrowB.layout(leftW + blw, h - bottomH, w - rightW - brw, arrowH - bottomH + h);

            break;
        case DERICT_LEFT:
            break;
        }

        // These pieces are placed for every direction from paddingTop and the adjusted h.
        bgLt.layout(0, paddingTop, leftW, topH + paddingTop);
        bgRt.layout(w - rightW, paddingTop, w, topH + paddingTop);

        bgL.layout(0, topH + paddingTop, leftW, h - bottomH + paddingTop);
        bgR.layout(w - rightW, topH + paddingTop, w, h - bottomH + paddingTop);

        bgLb.layout(0, h - bottomH + paddingTop, leftW, h + paddingTop);
        bgRb.layout(w - rightW, h - bottomH + paddingTop, w, h + paddingTop);

        bgContent.layout(leftW, topH + paddingTop, w - rightW, h - bottomH + paddingTop);
    }

    /**
     * Matches the overhang used in onLayout: arrowH minus the edge the arrow replaces; 0
     * otherwise.
     */
    public int getPaddingH() {
        switch (direct) {
        case DERICT_TOP:
            return arrowH - topH;
        case DERICT_BOTTOM:
            return arrowH - bottomH;
        }
        return 0;
    }

    public int getDirect() {
        return direct;
    }
}
