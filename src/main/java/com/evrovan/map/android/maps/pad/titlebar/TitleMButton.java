/*
 * Draws one segment of a three-part toggle: a fixed-size background image in the left, middle or
 * right shape, an alternate selected-look image stacked on top of it, and a centred white label.
 * setSelected swaps which of the two images is visible, and getBtnWidth reports the width chosen
 * for the segment's shape.
 */
package com.evrovan.map.android.maps.pad.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapsState;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class TitleMButton extends FrameLayout {
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_RIGHT = 2;
    private ImageView bg;
    private ImageView bgOver;
    private TextView titleTxt;
    private int type;
    /**
     * Sizes pass through two conversions: the field initialisers apply MapsState.getSize first,
     * and the constructor then feeds each result through ViewUtils.getPixel.
     */
    private int leftW = MapsState.getSize(76);
    private int middleW = MapsState.getSize(74);
    private int rightW = MapsState.getSize(76);
    private int allH = MapsState.getSize(40);
    public TitleMButton(Context context,int type,String title) {
        super(context);
        this.type = type;
        leftW = ViewUtils.getPixel(context, leftW);
        middleW = ViewUtils.getPixel(context, middleW);
        rightW = ViewUtils.getPixel(context, rightW);
        allH = ViewUtils.getPixel(context, allH);
        // type must be one of the three constants; any other value creates neither image, leaving
        // bg and bgOver null, and setSelected would then throw a NullPointerException.
        if(type == TYPE_LEFT){
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(leftW, allH);
            bg = new ImageView(context);
            bg.setBackgroundResource(R.drawable.title_middle_lbg);
            addView(bg,fparams);
            bgOver = new ImageView(context);
            bgOver.setBackgroundResource(R.drawable.title_middle_lbg1);
            // Both images share one layout params object, and the selected image starts hidden, so
            // a new segment looks unselected.
            bgOver.setVisibility(View.INVISIBLE);
            addView(bgOver,fparams);
        }else if(type == TYPE_MIDDLE ){
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(middleW, allH);
            bg = new ImageView(context);
            bg.setBackgroundResource(R.drawable.title_middle_mbg);
            addView(bg,fparams);
            bgOver = new ImageView(context);
            bgOver.setBackgroundResource(R.drawable.title_middle_mbg1);
            bgOver.setVisibility(View.INVISIBLE);
            addView(bgOver,fparams);
        }else if(type == TYPE_RIGHT ){
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(rightW, allH);
            bg = new ImageView(context);
            bg.setBackgroundResource(R.drawable.title_middle_rbg);
            addView(bg,fparams);
            bgOver = new ImageView(context);
            bgOver.setBackgroundResource(R.drawable.title_middle_rbg1);
            bgOver.setVisibility(View.INVISIBLE);
            addView(bgOver,fparams);
        }
        titleTxt = new TextView(context);
        titleTxt.setText(title);
        // The label size goes only through MapsState.getSize, not ViewUtils.getPixel, because
        // TextView.setTextSize already takes scaled pixels.
        titleTxt.setTextSize(MapsState.getSize(16));
        titleTxt.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        addView(titleTxt,fparams);
    }
    
    @Override
    public void setSelected(boolean selected){
        if(selected){
            bg.setVisibility(View.INVISIBLE);
            bgOver.setVisibility(View.VISIBLE);
        }else{
            bg.setVisibility(View.VISIBLE);
            bgOver.setVisibility(View.INVISIBLE);
        }
    }
    
    public int getBtnWidth(){
        // Any type other than LEFT or RIGHT falls through to the middle width.
        return this.type == TYPE_LEFT ? leftW : (this.type == TYPE_RIGHT ? rightW : middleW);
    }
}
