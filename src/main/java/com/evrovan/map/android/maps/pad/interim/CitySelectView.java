/*
 * Shows a scrollable popup listing neighbouring cities for either the start or the end of a route.
 * Each call to setCitys rebuilds the rows, moves the popup under the matching city title and makes
 * it visible. Tapping a row passes the type and city name back to InterimView.changeCity. Rows
 * highlight while pressed, and an ACTION_UP on the scroll view clears every highlight.
 */
package com.evrovan.map.android.maps.pad.interim;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.domain.KeywordCity;
import com.evrovan.map.android.ui.PopBgView1;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;

/**
 * @Description:相邻城市选择界面
 */

public class CitySelectView extends FrameLayout{
	
	/**
	 * All six offsets below are in dp and are converted to pixels once in the constructor, so
	 * later code always works in pixels.
	 */
	private int viewW = 250;
	private int padddingTop = 70;
	private int popPaddding = 25;
	private int left = 0; 
	/**
	 * For type 0, left becomes this base plus the start city title width. For type 1, it becomes
	 * endLeft plus the end title width.
	 */
	private int startLeft = -125;
	public int endLeft = 215;
	
	private PopBgView1 bgView=null;
	private ScrollView scrollView=null;
	private LinearLayout cityList=null;
	
	private ArrayList<FrameLayout> cityLayoutList=new ArrayList<FrameLayout>();
	
	private InterimView interimView;
	
	public CitySelectView(InterimView interimView) {
		super(interimView.getContext());
		this.interimView = interimView;
		viewW = ViewUtils.getPixel(getContext(), viewW);
		padddingTop = ViewUtils.getPixel(getContext(), padddingTop);
		popPaddding = ViewUtils.getPixel(getContext(), popPaddding);
		left = ViewUtils.getPixel(getContext(), left);
		startLeft = ViewUtils.getPixel(getContext(), startLeft);
		endLeft = ViewUtils.getPixel(getContext(), endLeft);
		createViews(interimView.getContext());
		captureEvents();
	}
	
	private void createViews(Context context){
		bgView = new PopBgView1(context,1,0.7f);
		// The background is clickable so touches on the popup's empty area do not fall through to
		// the views behind it.
		bgView.setClickable(true);
		addView(bgView);
		
		scrollView=new ScrollView(context);
		addView(scrollView);
		
		cityList=new LinearLayout(context);
		cityList.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(cityList);
	}
	
	private void captureEvents(){
		
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the scroll view takes over a drag, the row gets ACTION_CANCEL instead of
				// its own ACTION_UP, so its highlight would stay on. Clearing every row here fixes
				// that. Returning false lets scrolling continue.
				if(event.getAction()==MotionEvent.ACTION_UP){
					for(int i=0;i<cityLayoutList.size();i++){
						cityLayoutList.get(i).setBackgroundDrawable(null);
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h=b-t;
		
		// Example at density 1 with left 0 and h 600: the background spans (0,70)-(250,590) and
		// the list spans (5,105)-(245,570).
		bgView.layout(left, padddingTop, left+viewW, h-ViewUtils.getPixel(getContext(), 10));
		scrollView.layout(left+ViewUtils.getPixel(getContext(), 5),
				padddingTop+popPaddding+ViewUtils.getPixel(getContext(), 10),
				left+viewW-ViewUtils.getPixel(getContext(), 5),
				h-ViewUtils.getPixel(getContext(), 30));
	}
	
	public void setCitys(final int type,ArrayList<KeywordCity> citys){
		cityList.removeAllViews();
		cityLayoutList.clear();
		// On null or empty input, old rows are still cleared and a toast is shown, but the popup's
		// visibility and position are left unchanged.
		if(citys==null||citys.size()==0){
			Toast.makeText(getContext(), "查询失败，请稍后重试！", Toast.LENGTH_LONG).show();
		}
		else{
			// Each row is 45 dp tall and uses the value of left from before this call, because
			// left is only recomputed after the loop.
			FrameLayout.LayoutParams fparams=new FrameLayout.LayoutParams(left+viewW-ViewUtils.getPixel(getContext(), 5), 
					ViewUtils.getPixel(getContext(), 45));
			LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(left+viewW-ViewUtils.getPixel(getContext(), 5), 1);
			for(int i=0;i<citys.size();i++){
				final KeywordCity city=citys.get(i);
				final FrameLayout cityLayout=new FrameLayout(getContext()); 
				cityList.addView(cityLayout,fparams);
				
				TextView cityTxt=new TextView(getContext());
				cityTxt.setText(city.name);
				cityTxt.setTextColor(Color.WHITE);
				cityTxt.setTextSize(20);
				cityTxt.setPadding(ViewUtils.getPixel(getContext(), 20), ViewUtils.getPixel(getContext(), 10),
						0, ViewUtils.getPixel(getContext(), 10));
				cityLayout.addView(cityTxt);
				
				View lineView=new View(getContext());
				lineView.setBackgroundColor(Color.GRAY);
				// A 1 px gray divider follows every row, so cityList holds two children per city
				// while cityLayoutList tracks only the rows.
				cityList.addView(lineView,lparams);
				
				cityLayout.setClickable(true);
				cityLayout.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action=event.getAction();
						if(action==MotionEvent.ACTION_DOWN){
							cityLayout.setBackgroundResource(R.drawable.rect_bg_over);
						}
						else if(action==MotionEvent.ACTION_UP){
							cityLayout.setBackgroundDrawable(null);
						}
						// Returning false leaves the event to the click listener below, so the
						// highlight and the city change both happen.
						return false;
					}
				});
				cityLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						interimView.changeCity(type, city.name);
					}
				});
				cityLayoutList.add(cityLayout);
			}
			switch (type) {
				case 0:
					left=startLeft+interimView.getStartCityTitleWidth();
					break;
				case 1:
					left=endLeft+interimView.getEndCityTitleWidth();
					break;
				// Any other type keeps the previous left.
				default:
					break;
			}
			invalidate();
			setVisibility(View.VISIBLE);
		}
	}
}
