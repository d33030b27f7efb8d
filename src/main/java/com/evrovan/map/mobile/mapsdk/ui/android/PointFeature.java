/*
 * A FrameLayout marker tied to a map point, carrying its size and the pixel offset from the point.
 * One constructor wraps a content view and defaults the offsets. The other uses a
 * StateListDrawable as background and takes its size from the drawable.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.map.mobile.geometry.Point;

public class PointFeature extends FrameLayout {

	public int offsetX = -1;
	public int offsetY = -1;
	public int contentWidth = 64;
	public int contentHeight = 64;
	public Point point;
	public View content;
	public StateListDrawable style;

	public PointFeature(int x, int y, int width, int height, int offsetX, int offsetY, View content, Context context) {
		super(context);
		point = new Point();
		point.setX(x);
		point.setY(y);
		this.content = content;
		this.contentWidth = width;
		this.contentHeight = height;
		// A negative offset selects the default: half the width left and the full height up, which
		// puts the bottom centre on the point. For 64 by 64 this gives -32 and -64.
		if(offsetX >= 0){
			this.offsetX = offsetX;
		}else{
			this.offsetX = -this.contentWidth/2;
		}
		
		if(offsetY >= 0){
			this.offsetY = offsetY;
		}else{
			this.offsetY = -this.contentHeight;
		}
		this.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public PointFeature(String name, Point point, StateListDrawable style, int offsetX, int offsetY, Context context) {
		super(context);
		this.point = point;
		this.style = style;
		// Offsets are kept as given, negative ones included.
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.setBackgroundDrawable(style);
		if(style != null){
			// Without a style, the 64 by 64 field defaults stay.
			contentWidth = style.getIntrinsicWidth();
			contentHeight = style.getIntrinsicHeight();
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(content != null){
			this.content.layout(0, 0, this.getWidth(), this.getHeight());
		}
	}

	public int getContentWidth() {
		return contentWidth;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
	
}
