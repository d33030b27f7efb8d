/*
 * Builds one row for a transit station candidate. The row has a press highlight, a start or end
 * marker slot, the station name, an optional province, city and county line, and a bottom divider.
 * Touches show the highlight while the finger is down. InterimView sizes the text through
 * getItemWidth and can call touchUp or setSelect to clear the highlight or show the marker.
 */
package com.evrovan.map.android.maps.pad.interim;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.domain.interim.InterimFeature;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

/**
 * @Description:公交、轻轨、高铁站点view
 */

public class InterimFeatureView extends FrameLayout{
	
	private LinearLayout layout;
	private FrameLayout liLayout;
	private ImageView liImg;
	private LinearLayout contentLayout;
	private TextView nameTxt;
	private TextView descTxt;
	
	private FrameLayout bgLayout;
	private View lineImg;
	
	/**
	 * These type values choose the marker icon. liImg is created only for these two types, so
	 * setSelect depends on the row having been built with one of them.
	 */
	private final int TYPE_START = 0;
	private final int TYPE_END = 1;
	
	private InterimView interimView;
	
	public InterimFeatureView(InterimView interimView,InterimFeature feature,int type) {
		super(interimView.getContext());
		this.interimView = interimView;
		createViews(interimView.getContext(),feature,type);
	}
	
	private void createViews(Context context,InterimFeature feature,int type){
		// 背景色
		bgLayout = new FrameLayout(context);
		bgLayout.setBackgroundResource(R.drawable.rect_bg_over);
		bgLayout.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams params0;
		// The highlight is 75 dp tall only when both city and county are non-empty, which is the
		// same condition that adds descTxt below; otherwise it is 50 dp. Both fields must be
		// non-null for equals to work.
		if(feature.city.equals("")||feature.county.equals("")){
			params0 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,ViewUtils.getPixel(getContext(), 50));
		}
		else{
			params0 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,ViewUtils.getPixel(getContext(), 75));			
		}
		addView(bgLayout, params0);
		// 内容横排布局
		layout = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(layout, params);
		// 站点图标
		liLayout = new FrameLayout(context);
		liLayout.setPadding(ViewUtils.getPixel(getContext(), 4), ViewUtils.getPixel(getContext(), 10), 
				ViewUtils.getPixel(getContext(), 6), ViewUtils.getPixel(getContext(), 10));
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewUtils.getPixel(getContext(), 35),ViewUtils.getPixel(getContext(), 49));
		layout.addView(liLayout, params1);
		if(type==TYPE_START){
			liImg=new ImageView(context);
			liImg.setImageResource(R.drawable.start_li);
			liImg.setVisibility(View.INVISIBLE);
			liLayout.addView(liImg);
		}
		else if(type==TYPE_END){
			liImg=new ImageView(context);
			liImg.setVisibility(View.INVISIBLE);
			liImg.setImageResource(R.drawable.end_li);
			liLayout.addView(liImg);
		}
		// 站点信息纵排布局
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contentLayout);
		// 站点名称
		nameTxt = new TextView(context);
		if(feature.subCategoryTxt != null && !feature.subCategoryTxt.equals("")){
			// The text is passed through ParseTools.parseTextByLen with a 15 dp text size and a
			// width of the item width minus 20 dp. The sub-category is appended after a dash only
			// when it is non-null and non-empty.
			nameTxt.setText(ParseTools.parseTextByLen(feature.name+"-"+feature.subCategoryTxt, ViewUtils.getPixel(getContext(), 15), 
					interimView.getItemWidth() - ViewUtils.getPixel(getContext(), 20)));
		}else{
			nameTxt.setText(ParseTools.parseTextByLen(feature.name, ViewUtils.getPixel(getContext(), 15), 
					interimView.getItemWidth() - ViewUtils.getPixel(getContext(), 20)));
		}
		
		nameTxt.setTextColor(Color.WHITE);
		nameTxt.setTextSize(15);
		nameTxt.setPadding(0, ViewUtils.getPixel(getContext(), 14), 0, ViewUtils.getPixel(getContext(), 8));
		contentLayout.addView(nameTxt);
		// 站点城市介绍
		if(!feature.city.equals("")&&!feature.county.equals("")){
			descTxt = new TextView(context);
			// The description is built as province, then city, a dash, then county, and measured
			// against the item width minus 30 dp.
			descTxt.setText(ParseTools.parseTextByLen(feature.province+feature.city+"-"+feature.county, ViewUtils.getPixel(getContext(), 14), 
					interimView.getItemWidth() - ViewUtils.getPixel(getContext(), 30)));
			descTxt.setTextColor(Color.WHITE);
			descTxt.setTextSize(14);
			descTxt.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 12));
			contentLayout.addView(descTxt);
		}
		// 底部分割线
		lineImg = new View(getContext());
		lineImg.setBackgroundResource(R.drawable.line);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,ViewUtils.getPixel(getContext(), 2),Gravity.BOTTOM);
		addView(lineImg, params2);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			bgLayout.setVisibility(View.VISIBLE);
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){
			touchUp();
		}
		// Deferring to super keeps the normal click handling. The highlight is cleared only by
		// ACTION_UP, or by an outside call to touchUp.
		return super.onTouchEvent(event);
	}
	
	//手指抬起后处理
	public void touchUp(){
		bgLayout.setVisibility(View.INVISIBLE);
	}
	
	//选中后处理
	public void setSelect(boolean boo){
		bgLayout.setVisibility(View.INVISIBLE);
		// Hiding the highlight first keeps a pressed background from staying on when a row is
		// selected programmatically.
		liImg.setVisibility(boo? View.VISIBLE : View.INVISIBLE);
	}

}
