/*
 * Builds one row of a bus route's step list from a single transfer record. trf.isWalkTansfor
 * selects the layout: 1 is a walk to a station, 2 is the final walk to the destination, and any
 * other value is a ride showing the line names and the stops for boarding and leaving. The ride
 * text uses HTML font tags for colour. A click logs an event, notifies the map layout, and asks
 * BusManager to select this step; setSelect toggles the highlight.
 */
package com.evrovan.map.android.maps.pad.bus;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.mobile.bus.domain.BusSchemeItem;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetailTransfer;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

public class BusTransforView extends LinearLayout {

	/**
	 * Zero-based step index copied from the transfer; it is shown one-based.
	 */
	public int idx = 0;
	private InfoFrame infoFrame;
	private BusSchemeItemDetailTransfer tranfor;
	private BusManager busManager;
	public BusTransforView(BusManager busMgr,BusSchemeItemDetailTransfer trf,BusSchemeItemDetailTransfer next) {
		super(busMgr.getContext());
		busManager = busMgr;
		infoFrame =busMgr.getInfoFrame();
		idx = trf.idx;
		tranfor = trf;
		// A vertical wrapper holds every text row and is the only child added to this view.
		LinearLayout linearWrapper = new LinearLayout(getContext());
		linearWrapper.setOrientation(LinearLayout.VERTICAL); 
		
		// 1: walking step towards the next station
		if(trf.isWalkTansfor == 1)
		{
			StringBuilder sb = new StringBuilder();
			// Shown one-based, so idx 2 reads as "3、".
			sb.append(trf.idx+1);
			sb.append("、步行").append(trf.walkDist).append("米至").append(trf.downName);
			Log.i("BUS", "lineType:"+trf.lineType);
			// The next step's lineType picks the station suffix: 1 adds a bus stop suffix, 2 a
			// subway station suffix, and null or any other value adds none.
			if(next != null)
			{
				if(next.lineType == 1)
				{
					sb.append("公交车站");
				}
			}
			if(next != null)
			{
				if(next.lineType == 2)
				{
					sb.append("地铁站");
				}
			}
			TextView tx = new TextView(getContext());
			tx.setText(sb);
			tx.setTextColor(Color.rgb(0x58,0x58,0x58));
			tx.setTextSize(16);
			tx.setPadding(ViewUtils.getPixel(getContext(), 8),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(),5));
			
			// Width is the info frame's left content width; height wraps the text.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LayoutParams.WRAP_CONTENT);
        	
			linearWrapper.addView(tx,param);
			addView(linearWrapper);
		}
		// 2: final walk to the destination
		else if(trf.isWalkTansfor == 2)
		{
			// The destination node supplies the final walking distance and the name.
			BusSchemeItemDetail.Node nd = infoFrame.getMapLayout().busManager.busDetail.end;
			TextView txDown = new TextView(getContext());
			txDown.setTextColor(Color.rgb(0x58,0x58,0x58));
			txDown.setTextSize(16);
			txDown.setPadding(ViewUtils.getPixel(getContext(), 8),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(),20));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LayoutParams.WRAP_CONTENT);
			StringBuilder sbDown = new StringBuilder();
			sbDown.append(trf.idx+1).append("、步行").append(nd.walkDist).append("米到达").append(nd.name);
			txDown.setText(sbDown);
			linearWrapper.addView(txDown,param);
			addView(linearWrapper);
		}
		else
		{
			LinearLayout linear = new LinearLayout(getContext());
			linear.setOrientation(LinearLayout.HORIZONTAL); 
			
			BusSchemeItem.Det det;
			// When the first transfer is a walk, ride records are offset by one from
			// busItem.lines. For example, transfers [walk idx 0, ride idx 1] map ride 1 to
			// lines.get(0).
			if(infoFrame.getMapLayout().busManager.busDetail.transferinfo.get(0).isWalkTansfor == 1)
			{
				det = infoFrame.getMapLayout().busManager.busItem.lines.get(trf.idx-1);
			}
			else
			{
				det=infoFrame.getMapLayout().busManager.busItem.lines.get(trf.idx);
			}
	    	StringBuilder sbb = new StringBuilder();
	    	sbb.append(trf.idx+1);
	    	sbb.append("、");

			// A separate walk row appears only after the second step and when there is a walk
			// distance. It takes the number prefix already in sbb, and sbb is then restarted, so
			// the ride row that follows has no number.
			if(trf.walkDist>0 &&trf.idx>1)
			{
				sbb.append("步行").append(trf.walkDist).append("米");
				TextView line = new TextView(getContext());
				
				line.setPadding(ViewUtils.getPixel(getContext(), 8),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(), 5));
				line.setText(sbb.toString());
				line.setTextColor(Color.rgb(0x58,0x58,0x58));
				line.setTextSize(16);
				linearWrapper.addView(line);
				sbb = new StringBuilder();
			}
	    	
	    	// Steps past index 1 use the "change to" wording; earlier ones use "take".
	    	if(trf.idx > 1)
	    	{
	    		sbb.append("换：");
	    	}
	    	else
	    	{
	    		sbb.append("乘：");
	    	}
	    	// The first line name is blue, and any alternatives follow in dark red, each after
	    	// "/". For lineNames {"A","B","C"} this gives A in blue and "/B/C" in red.
	    	sbb.append("<font color=\"#115FAC\">");
	    	sbb.append(det.lineNames[0]);
	    	sbb.append("</font>");
	    	sbb.append("<font color=\"#821111\">");
	    	for(int m=1;m<det.lineNames.length;m++)
	    	{
	    		
	    		sbb.append("/");
				sbb.append(det.lineNames[m]);		
	    	}

			sbb.append("</font>");
	    	sbb.append("（经过").append(trf.passStopNum).append("站）");
	    	
	    	TextView textLine = new TextView(getContext());
	    	// Html.fromHtml turns the font tags into coloured spans.
	    	textLine.setText(Html.fromHtml(sbb.toString()));
	    	textLine.setTextColor(Color.rgb(0x58,0x58,0x58));
	    	textLine.setTextSize(16);
	    	linear.addView(textLine);
	    	// The ride row is indented more when a walk row sits above it.
	    	if(trf.walkDist>0&&trf.idx>1)
	    	{
	    		linear.setPadding(ViewUtils.getPixel(getContext(), 30),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(), 5));
	    	}
	    	else
	    	{
	    		linear.setPadding(ViewUtils.getPixel(getContext(), 8),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(),5));
	    	}
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LayoutParams.WRAP_CONTENT);
			linearWrapper.addView(linear,param);
			
			TextView txUp = new TextView(getContext());
			txUp.setPadding(ViewUtils.getPixel(getContext(), 25),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(), 5));
			txUp.setTextColor(Color.rgb(0x58,0x58,0x58));
			txUp.setTextSize(16);
			StringBuilder sbUp = new StringBuilder();
			sbUp.append(" 上：").append(trf.upName);
			// The subway entrance is appended only when it is non-null and non-empty; the exit
			// below follows the same rule.
			if(trf.subwayin != null && ! trf.subwayin.equals(""))
			{
				sbUp.append(trf.subwayin).append("入口");
			}
			txUp.setText(sbUp);
			linearWrapper.addView(txUp,param);
			
			TextView txDown = new TextView(getContext());
			txDown.setPadding(ViewUtils.getPixel(getContext(), 25),ViewUtils.getPixel(getContext(), 5),0,ViewUtils.getPixel(getContext(), 5));
			StringBuilder sbDown = new StringBuilder();
			sbDown.append(" 下：").append(trf.downName);
			if(trf.subwayout != null && ! trf.subwayout.equals(""))
			{
				sbDown.append(trf.subwayout).append("出口");
			}
			txDown.setTextColor(Color.rgb(0x58,0x58,0x58));
			txDown.setTextSize(16);
			txDown.setText(sbDown);
			linearWrapper.addView(txDown,param);
			addView(linearWrapper);
		}
		
		setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
            	HashMap<String,String> map = new HashMap<String,String>();
            	map.put("event", "busTransferResultShowOne");
            	BeanStore.sendLog(map);
            	
            	// The map layout is notified before the step is selected on the map.
            	busManager.mapLayout.appClicked(null);
            	Log.i("BUS", tranfor.bound.getMaxX()+","+tranfor.bound.getMinX());
            	Log.i("BUS",  tranfor.bound.getMaxY()+","+tranfor.bound.getMinY());
            	busManager.selectBusStep(tranfor,true);
            }
		});
		
	}
	/**
	 * Selected rows get a pale yellow background; deselected rows become fully transparent.
	 */
	public void setSelect(boolean select)
	{
		if(select )
        {
        	setBackgroundColor(Color.rgb(255, 251, 189));
        }
        else
        {
        	setBackgroundColor(Color.argb(0x00, 0, 0, 0));
        }
	}

}
