package com.evrovan.map.mobile.mapsdk.ui.android;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * 地图上的元素
 */
public interface Feature {
	/**
	 * 判断输入的坐标是否是在该元素内
	 * 
	 * @param x
	 * @param y
	 * @return true/false
	 */
	public boolean contains(float x, float y);

	/**
	 * 刷新元素以适应地图的变换
	 */
	public void refresh();

	/**
	 * 地图回调onTouchEcent中调用
	 */
	public void onTouchEcent(MotionEvent ev);

	/**
	 * 供OnDraw()调用,用于实现自身的绘制
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas);

}
