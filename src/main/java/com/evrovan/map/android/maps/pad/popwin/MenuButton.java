/*
 * A menu cell that shows an icon above a text label, with a background that appears while it is
 * pressed; it is used for the popup's menu row.
 */
package com.evrovan.map.android.maps.pad.popwin;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.SkinCtrl;

public class MenuButton extends FrameLayout {
	private View bgView;
	private ImageView imgView;
	private TextView txtView;
	private FrameLayout imageLayout, txtLayout;
	
	public MenuButton(Context context, int imgResource, String info) {
		// Uses an opaque grey label colour when none is given.
		this(context, imgResource, info, Color.argb(255, 100, 100, 100));
	}
	
	public MenuButton(Context context, int imgResource, String info, int color) {
		super(context);
		
		/**
		 * background
		 */
		bgView = new View(context);
		bgView.setBackgroundResource(SkinCtrl.popMenuItemBg);
		// Hidden until a touch begins; see onTouchEvent.
		bgView.setVisibility(INVISIBLE);
		addView(bgView);
		
		/**
		 * image(top)
		 */
		imageLayout = new FrameLayout(context);
		addView(imageLayout);
		
		imgView = new ImageView(context);
		imgView.setImageResource(imgResource);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		imageLayout.addView(imgView, params);
		
		/**
		 * text button(bottom)
		 */
		txtLayout = new FrameLayout(context);
		addView(txtLayout);
		
		txtView = new TextView(context);
		txtView.setText(info);
		txtView.setTextColor(color);
		txtView.setTextSize(14);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		txtLayout.addView(txtView, params1);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			bgView.setVisibility(VISIBLE);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			bgView.setVisibility(INVISIBLE);
		}
		super.onTouchEvent(event);
		
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		int h = b-t;
		Log.i("debug", "onLayout:"+h);
		bgView.layout(0, 0, w, h);
		imageLayout.layout(0, 0, w, h*3/5);
		txtLayout.layout(0, h*3/5, w, h);
	}
	
}
