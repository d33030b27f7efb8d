package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.evrovan.map.android.maps.util.NumberUtils;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class LogoLayer extends RelativeLayout {
	
	private MapView mapView;
	LinearLayout scaleLayout;
	LinearLayout copyrightLayout;
	/**
	 * Overwritten in the constructor with ViewUtils.getPixel(context, 6), so the bar's height in
	 * both layout and updateScale comes from that converted value.
	 */
	int barHeight = 9; // default value.
	/**
	 * Used as raw pixels, without conversion, both when the scale line is created and when
	 * updateScale resizes it.
	 */
	int lineHeight = 6; // default value.
	ColorFillView scaleLine;
	BorderView scaleBar;
	TextView scaleText;
	TextView copyrightText;
	TextView distanceText;	
	private static final String copyrightGeo = "©2011 示例地图 - GS(2010)6004号 - Data©2011NavInfo&Nav2";
	private static final String copyrightSatellite = "©2011 示例地图 - GS(2010)6004号 - Data©Nav2 ,Image©DigitalGlobe&BESI";
	
	public LogoLayer(Context context, MapView mapView) {
		super(context);
		this.mapView = mapView;
		// Must be set before initScaleLayout, which copies barHeight into the bar's layout params.
		barHeight = ViewUtils.getPixel(context, 6);
		initCopyrightLayout();
		initScaleLayout();
	}

	private void initScaleLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scaleLayout = new LinearLayout(getContext());
		scaleLayout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 5), ViewUtils.getPixel(getContext(), 8));
		scaleLayout.setOrientation(LinearLayout.VERTICAL);
		scaleLayout.setGravity(Gravity.RIGHT);
		
		scaleText = new TextView(getContext());
		scaleText.setText("2 公里");
		scaleText.setPadding(0, 0, ViewUtils.getPixel(getContext(), 4), 0);
		scaleText.setTextColor(Color.BLACK);
		scaleText.setTextSize(12);
		scaleText.getPaint().setFakeBoldText(true);
		scaleText.setShadowLayer(0.1f, 1, 1, Color.argb(255, 255, 255, 255));
		scaleLayout.addView(scaleText, params);
		
		scaleBar = new BorderView(getContext());
		// The 12-unit width is only a start value; updateScale replaces it with the chosen scale
		// length in pixels.
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 12), barHeight);
		scaleLayout.addView(scaleBar, barParams);
		addView(scaleLayout, params);
	}
	
	private void initCopyrightLayout() {
		int copyRightTextColor = Color.rgb(0, 0, 204);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		copyrightLayout = new LinearLayout(getContext());
		// The layout is added with MATCH_PARENT, so this gravity pins the logo and text column to
		// the layer's bottom-left corner.
		copyrightLayout.setGravity(Gravity.LEFT|Gravity.BOTTOM);
		
		
		ImageView logoImageView = new ImageView(getContext());
		InputStream logoStream = LogoLayer.class.getResourceAsStream("logo.png");
		try {
			logoImageView.setImageBitmap(BitmapFactory.decodeStream(logoStream));
		} finally {
			if (logoStream != null) {
				try {
					logoStream.close();
				} catch (IOException e) {
				}
			}
		}
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 104), 
				ViewUtils.getPixel(getContext(), 50));
		copyrightLayout.addView(logoImageView, imageLayoutParams);
		
		LinearLayout rightLayout = new LinearLayout(getContext());
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		rightLayout.setGravity(Gravity.LEFT|Gravity.BOTTOM);
		rightLayout.setPadding(ViewUtils.getPixel(getContext(), 6), 0, 0, 0);
		
		LinearLayout textLayout = new LinearLayout(getContext());
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.LEFT);
		rightLayout.addView(textLayout, linearLayoutParams);

		distanceText = new TextView(getContext());
		distanceText.setText("X公里");
		distanceText.setTextSize(12);
		distanceText.setTextColor(copyRightTextColor);
		textLayout.addView(distanceText, linearLayoutParams);
		
		scaleLine = new ColorFillView(getContext());
		scaleLine.color = copyRightTextColor;
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(12, lineHeight);
		textLayout.addView(scaleLine, lineParams);
		
		copyrightText = new TextView(getContext());
		copyrightText.setText(LogoLayer.copyrightGeo);
		copyrightText.setTextColor(copyRightTextColor);
		copyrightText.setTextSize(12);
		copyrightText.setShadowLayer(1, 0, 0, Color.WHITE);
		copyrightText.setPadding(0, ViewUtils.getPixel(getContext(), 4), 0, 0);
		rightLayout.addView(copyrightText, linearLayoutParams);
		copyrightLayout.addView(rightLayout, params);
		addView(copyrightLayout, params);
	}
	
	void updateScale(){
		// Bases the ruler on the shorter side, capped at 600 units converted by
		// ViewUtils.getPixel, so large screens cannot lengthen it past that cap.
		float layoutSize = getWidth() < getHeight() ? getWidth() : getHeight();
		
		float maxLayoutWidth = ViewUtils.getPixel(getContext(), 600);
		if (layoutSize > maxLayoutWidth){
			layoutSize = maxLayoutWidth;
		}
		
		// The two MapView rates bound the ruler length in pixels; multiplying by the ground length
		// per pixel gives the distance range minDistance to maxDistance, truncated to int.
		float pixelMinWidth = layoutSize * mapView.rulerExpectMinPixelWidthRate;
		float pixelMaxWidth = layoutSize * mapView.rulerExpectMaxPixelWidthRate;

		float lon = mapView.getPixelGeoWidth();
		int minDistance = (int)(pixelMinWidth * lon);
		int maxDistance = (int)(pixelMaxWidth * lon);
		
		int scaleInt = 0;
		int decimalDigitCount = NumberUtils.getDecimalDigitCount(maxDistance);
		// 比例尺：从最大长度的高位开始取整，找出落在最小和最大长度之间的值
		boolean findCorrect = false;
		// Each pass takes getDecimalNormal(maxDistance, decimalDigitCount - i) as a base and
		// accepts it if it already reaches minDistance. Otherwise it adds digit times 5, 2, 1,
		// then 2, 4, 6, 8, then 1, 3, 5, 7, 9, and keeps the first sum inside the range. If no
		// pass succeeds, scaleInt holds the last base; with a digit count of 0 it stays 0.
		for (int i=0; i<decimalDigitCount; i++) {
			scaleInt = NumberUtils.getDecimalNormal(maxDistance, decimalDigitCount - i); // 从左边开始取
			if (scaleInt >= minDistance) { // 满足最小长度 
				findCorrect = true;
				break;
			}
			// This is the place value for the pass: with 4 digits it is 1000 on the first pass,
			// then 100, 10 and 1.
			int digit = (int)Math.pow(10, decimalDigitCount - 1 - i);
			// 依次尝试在当前位加 5、2、1，再加偶数、奇数
			
			int temp = scaleInt;
			// Example: base 1000, digit 100, range 1150 to 1400. Adding 500 gives 1500, which is
			// too large. Adding 200 gives 1200, which is in range and is used.
			temp += 5*digit;
			if(temp<=maxDistance && temp>=minDistance){
				scaleInt = temp;
				findCorrect = true;
				break;
			}
			
			temp = scaleInt;
			temp += 2*digit;
			if(temp<=maxDistance && temp>=minDistance){
				scaleInt = temp;
				findCorrect = true;
				break;
			}
			
			temp = scaleInt;
			temp += 1*digit;
			if(temp<=maxDistance && temp>=minDistance){
				scaleInt = temp;
				findCorrect = true;
				break;
			}
			
			for(int j=0; j<4; j++){
				temp = scaleInt;
				temp += 2*(j+1)*digit;
				if(temp<=maxDistance && temp>=minDistance){
					scaleInt = temp;
					findCorrect = true;
					break;
				}
			}
			if(findCorrect==true){
				break;
			}
			
			for(int j=0; j<5; j++){
				temp = scaleInt;
				temp += 2*(j+1)*digit - digit;
				if(temp<=maxDistance && temp>=minDistance){
					scaleInt = temp;
					findCorrect = true;
					break;
				}
			}
			if(findCorrect==true){
				break;
			}
			
		}
		final int scalePixel = (int)(scaleInt / lon);
		
		String distanceString = null;
		
        // Integer division drops the remainder, so 2500 is labelled as 2 kilometres while the bar
        // still spans 2500 converted to pixels.
        boolean bIsKM = scaleInt >= 1000;
        if (bIsKM) {
            distanceString = (scaleInt / 1000) + "公里";
            this.distanceText.setText(distanceString);
            scaleText.setText(distanceString);
        } else {
            distanceString = scaleInt + "米";
            this.distanceText.setText(distanceString);
            scaleText.setText(distanceString);
        }
        
        if(mapView.isLayerVisable(MapView.LayerType.geo)){
        	copyrightText.setText(LogoLayer.copyrightGeo);
        }else if(mapView.isLayerVisable(MapView.LayerType.satellite)){
        	copyrightText.setText(LogoLayer.copyrightSatellite);
        }
        
		// The layout params are changed in place; the requestLayout call at the end makes the new
		// widths take effect.
		scaleLine.getLayoutParams().width = scalePixel;
		scaleLine.getLayoutParams().height = lineHeight;
		
        scaleBar.getLayoutParams().width = scalePixel;
        scaleBar.getLayoutParams().height = barHeight;
		
		if(mapView.logoType == 0){
			copyrightLayout.setVisibility(View.VISIBLE);
			scaleLayout.setVisibility(View.GONE);
		}else{
			copyrightLayout.setVisibility(View.GONE);
			scaleLayout.setVisibility(View.VISIBLE);
		}
		requestLayout();
	}
	
}
