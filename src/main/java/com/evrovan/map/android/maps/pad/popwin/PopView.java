/*
 * A popup container that layers a PopBgView background under a frame holding the caller's content
 * view. It reports the size and anchor offset the map needs to place it. setContent and update
 * store the content size, with the width raised to a minimum, and set the offsets so the popup
 * sits centered above the anchor. getFullHeight and getOffsetY add the background padding and the
 * arrow padding, and onLayout places the children according to the background's direction.
 */
package com.evrovan.map.android.maps.pad.popwin;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.map.android.ui.PopBgView;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class PopView extends FrameLayout {    
    private PopBgView bgView = null;
    private FrameLayout contentFrame = null;
    private View content = null;
        
    /**
     * These start as dp values and hold pixels once the constructor has converted them.
     */
    private int minW = 75;
    private int contentW = 0;
    private int contentH = 0;
    private int offsetX = 0;
    private int offsetY = 0;
            
    /**
     * Arrow space: topPadding is used in direction 1 layout, bottomPadding in direction 3 layout.
     */
    private int topPadding = 5;
    private int bottomPadding = 25;
    
    public PopView(Context context) {
        super(context);
        
        // Being clickable, the popup consumes taps instead of passing them to the view beneath.
        this.setClickable(true);
        minW = ViewUtils.getPixel(context, minW);
        contentW = ViewUtils.getPixel(context, contentW);
        contentH = ViewUtils.getPixel(context, contentH);
        offsetX = ViewUtils.getPixel(context, offsetX);
        offsetY = ViewUtils.getPixel(context, offsetY);
        topPadding = ViewUtils.getPixel(context, topPadding);
        bottomPadding = ViewUtils.getPixel(context, bottomPadding);
        
        bgView = new PopBgView(context, 3, 0.5f);
        this.addView(bgView);
        
        contentFrame = new FrameLayout(context);            
        this.addView(contentFrame);
    }
    
    /**
     * Replaces any previous content; a width below minW is raised to minW.
     */
    public void setContent(View v, int w, int h) {
        contentFrame.removeAllViews();
        content = v;
        
        contentFrame.addView((View)content);
        
        contentW = w > minW ? w : minW;
        contentH = h;
        
        // These offsets put the anchor at the bottom center of the content; a 200-wide popup gets
        // offsetX -100.
        offsetX = -contentW/2;
        offsetY = -contentH;
    }
    
    public View getContent() {
        return content;
    }
    
    public void setArrowPadding(int bottom, int top) {
        bottomPadding = bottom;
        topPadding = top;
    }
    
    /**
     * Resizes without touching the attached view, using the same rules as setContent.
     */
    public void update(int w, int h) {
        contentW = w > minW ? w : minW;
        contentH = h;
        
        offsetX = -contentW/2;
        offsetY = -contentH;
    }
    
    public int getFullWidth() {
        return contentW;
    } 
    
    /**
     * Content height plus the background padding and the arrow padding.
     */
    public int getFullHeight() {
        return contentH + bgView.getPaddingH() + getPaddingH();
    } 
    
    public int getOffsetX() {
        return offsetX;
    }
    
    public int getOffsetY() {
        // Lifts the top by the same extra height, so the bottom of the full popup stays on the
        // anchor.
        return offsetY - bgView.getPaddingH() - getPaddingH();
    }
    
    public int getPaddingH() {
        int h = 0;
        switch (bgView.getDirect()) {
            case 1:
                h = topPadding;
            case 3:
                h = bottomPadding;
                break;
        }
        return h;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        switch (bgView.getDirect()) {
            case 1:
                bgView.layout(0, topPadding, w, h);
                contentFrame.layout(0, topPadding + bgView.getPaddingH(), w, h);
                if(content != null) {
                    content.layout(0, topPadding + bgView.getPaddingH(), w, h);
                }
                break;            
            case 3:
                bgView.layout(0, 0, w, h - bottomPadding);
                contentFrame.layout(0, 0, w, h - bottomPadding - bgView.getPaddingH());
                if(content != null) {
                    content.layout(0, 0, w, h - bottomPadding - bgView.getPaddingH());
                }
                break;
        }
    }
}
