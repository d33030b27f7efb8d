/*
 * Shows a floating dialog over the map where the user confirms the start and end places of a bus
 * (query type 2) or drive (query type 18) route search, picking each from a list of candidates.
 * setInterimRes stores the candidate result and query type, builds both lists, selects the first
 * entry of each, and puts a start and an end marker on the map. Tapping an entry moves the
 * selection and its marker, while the city buttons in the drive-mode title rows start a city
 * search. That search runs on a worker-thread DownHandler, whose result goes back through the
 * main-thread DrawHandler to the city picker; picking a city reloads that side's list from a place
 * search. OK copies the chosen places into the InputView and starts the bus or drive query, and
 * Cancel only removes the markers. interimResult, queryType, the selected features, the item-view
 * lists and the marker features are state shared by all these paths.
 */
package com.evrovan.map.android.maps.pad.interim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.bus.PoiForBusTransfer;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.KeywordCity;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.android.ui.PopBgView;
import com.evrovan.map.mobile.domain.interim.InterimFeature;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 起点和终点确认界面
 */
public class InterimView extends FrameLayout {
	private PopBgView bgView;
	private FrameLayout contentLayout;
	private Button okBtn;
	private Button canelBtn;
	private Button startTitleBtn;
	private Button endTitleBtn;
	private ImageView startTitleBg;
	private LinearLayout startTitleLayout;
	private TextView startTitleTxt;
	private ImageView endTitleBg;
	private LinearLayout endTitleLayout;
	private TextView endTitleTxt;
	private ImageView startContentBg;
	private ScrollView startContentView;
	private ImageView endContentBg;
	private ScrollView endContentView;
	//查询多个城市
	public static final int SEARCH_CITYS = 0;
	private CitySelectView citySelectView;
	private FrameLayout titleLayout;
	/**
	 * Sizes start as dp values and are turned into pixels once in the constructor; onLayout may
	 * later shrink Width and Height to fit the parent, and the new sizes then stay.
	 */
	private int Width=690;
	private int Height=600;
	private int borderW=10;
	private int titleH=42;
	private int liTitleH=42;
	private int spaceW=15;
	private int spaceH=7;
	private int btnW=73;
	private int btnH=36;
	/**
	 * Markers currently on the map for the selected start and end; null until drawStart or drawEnd
	 * first runs.
	 */
	private PointFeature startPntFeature=null;
	private PointFeature endPntFeature=null;
	//查询多个poi
	public static final int SEARCH_POIS = 1;
	//起点
	public static final int TYPE_START = 0;
	//终点
	public static final int TYPE_END = 1;
	/**
	 * 2 means bus and 18 means drive; onLayout and the OK handler act only on these two values.
	 */
	private int queryType;
	private InterimResult interimResult;
	private InterimFeature startFeature;
	private InterimFeature endFeature;
	/**
	 * Index i in each list is the view for features.get(i) of the matching side of interimResult,
	 * and that view's id is also i.
	 */
	private ArrayList<InterimFeatureView> startFeatureViews = new ArrayList<InterimFeatureView>();
	private ArrayList<InterimFeatureView> endFeatureViews = new ArrayList<InterimFeatureView>();
	private MapLayout mapLayout;
	private MainTitleBar titleBar;
	private DrawHandler drawHandler;
	private DownHandler downHandler;
	
	public InterimView(Context context,MapLayout mapLayout) {
		super(context);
		this.mapLayout=mapLayout;
		titleBar=mapLayout.getTitleBar();
		
		// All later layout math works in pixels, so each dp field is converted here before
		// createViews uses btnW and btnH.
		Width=ViewUtils.getPixel(getContext(), Width);
		Height=ViewUtils.getPixel(getContext(), Height);
		borderW=ViewUtils.getPixel(getContext(), borderW);
		titleH=ViewUtils.getPixel(getContext(), titleH);
		liTitleH=ViewUtils.getPixel(getContext(), liTitleH);
		spaceW=ViewUtils.getPixel(getContext(), spaceW);
		spaceH=ViewUtils.getPixel(getContext(), spaceH);
		btnW=ViewUtils.getPixel(getContext(), btnW);
		btnH=ViewUtils.getPixel(getContext(), btnH);
		
		createViews(context);
		captureEvents();
		
		// DrawHandler runs on the main looper so list and picker updates touch views on the UI
		// thread, and DownHandler runs on the looper of the DownWorker for "InterimSearch" so the
		// searches leave the UI thread.
		drawHandler = new DrawHandler(Looper.getMainLooper());
		DownWorker downWorker=DownWorker.getInstance("InterimSearch");
		downHandler = new DownHandler(downWorker.getLooper(), drawHandler);
	}
	
	private void createViews(Context context)
	{
		// Children of this frame are added in drawing order: the background panel, then the dialog
		// content, then the city picker on top.
		bgView = new PopBgView(context,0,0.5f);
		addView(bgView);
		contentLayout = new FrameLayout(context);
		addView(contentLayout);
		//标题
		titleLayout=new FrameLayout(context);
		contentLayout.addView(titleLayout);
		//确定按钮
		okBtn=new Button(context);
		okBtn.setText("确定");
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundResource(R.drawable.btn_background);
		okBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3f));
		LayoutParams params=new LayoutParams(btnW,btnH,Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		titleLayout.addView(okBtn,params);
		//标题内容
		TextView titleTxt=new TextView(context);
		titleTxt.setText("请确认起点和终点");
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setTextSize(16);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		titleLayout.addView(titleTxt,params);
		//取消按钮
		canelBtn=new Button(context);
		canelBtn.setText("取消");
		canelBtn.setTextColor(Color.WHITE);
		canelBtn.setBackgroundResource(R.drawable.btn_background);
		canelBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3f));
		params=new LayoutParams(btnW,btnH,Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleLayout.addView(canelBtn,params);
		
		//驾车
		startTitleBg=new ImageView(context);
		startTitleBg.setBackgroundResource(R.drawable.blackbg);
		contentLayout.addView(startTitleBg);
		startTitleLayout=new LinearLayout(context);
		startTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(startTitleLayout);
		startTitleTxt=new TextView(context);
		startTitleTxt.setTextColor(Color.WHITE);
		startTitleTxt.setPadding(ViewUtils.getPixel(getContext(), 5f), 0, ViewUtils.getPixel(getContext(), 8f), 0);
		startTitleLayout.addView(startTitleTxt);
		startTitleBtn=new Button(context);
		startTitleBtn.setText("更改");
		startTitleBtn.setTextColor(Color.WHITE);
		startTitleBtn.setBackgroundResource(R.drawable.btn_background);
		startTitleBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3f));
		// Both city buttons start hidden; setInterimRes shows each one only when that end is not a
		// GPS position, and their title rows are visible only in drive mode.
		startTitleBtn.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(btnW,btnH);
		startTitleLayout.addView(startTitleBtn,lparams);
		
		endTitleBg=new ImageView(context);
		endTitleBg.setBackgroundResource(R.drawable.blackbg);
		contentLayout.addView(endTitleBg);
		endTitleLayout=new LinearLayout(context);
		endTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(endTitleLayout);
		endTitleTxt=new TextView(context);
		endTitleTxt.setTextColor(Color.WHITE);
		endTitleTxt.setPadding(ViewUtils.getPixel(getContext(), 5f), 0, ViewUtils.getPixel(getContext(), 8f), 0);
		endTitleLayout.addView(endTitleTxt);
		endTitleBtn=new Button(context);
		endTitleBtn.setText("更改");
		endTitleBtn.setTextColor(Color.WHITE);
		endTitleBtn.setBackgroundResource(R.drawable.btn_background);
		endTitleBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3f));
		endTitleBtn.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams lparams1=new LinearLayout.LayoutParams(btnW,btnH);
		endTitleLayout.addView(endTitleBtn,lparams1);
		
		startContentBg=new ImageView(context);
		startContentBg.setBackgroundResource(R.drawable.blackbg);
		contentLayout.addView(startContentBg);
		startContentView=new ScrollView(context);
		contentLayout.addView(startContentView);
		endContentBg=new ImageView(context);
		endContentBg.setBackgroundResource(R.drawable.blackbg);
		contentLayout.addView(endContentBg);
		endContentView=new ScrollView(context);
		contentLayout.addView(endContentView);
		
		// Added last so the picker draws above the lists, filling the same rectangle as
		// contentLayout in onLayout.
		citySelectView=new CitySelectView(this);
		citySelectView.setVisibility(View.INVISIBLE);
		addView(citySelectView);
	}
	
	private void captureEvents()
	{
		// Tapping the background panel only closes the city picker and does not dismiss the
		// dialog.
		bgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				citySelectView.setVisibility(View.INVISIBLE);
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//log
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("event", "interimOk");
				BeanStore.sendLog(map);
				
				// The dialog is hidden before the route query starts.
				mapLayout.hideInterimResult();
				
				InputView inputView=mapLayout.getInputView();
				switch (queryType) {
				// Bus mode: busStart always carries the feature's search name, while busStartPoi
				// falls back to the input's current name when the feature is the placeholder
				// "起点位置". Coordinates are copied only for GPS features, and the uid only when it
				// is non-empty.
				case 2://公交
					TipsPoi busStartPoi=new TipsPoi();
					PoiForBusTransfer busStart=new PoiForBusTransfer();
					busStart.name=startFeature.getSearchName();
					if(!startFeature.getSearchName().equals("起点位置"))//如果不是起点位置，取选择的poi的名称
					{
						busStartPoi.name=startFeature.getSearchName();
					}
					else//取输入框当前的名称
					{
						busStartPoi.name=inputView.getBusStart().name;
					}
					if(startFeature.isGps())
					{
						busStartPoi.geo=startFeature.geo;
						busStart.x=startFeature.geo.getX();
						busStart.y=startFeature.geo.getY();
					}
					if(startFeature.uid!=null&&!startFeature.uid.equals(""))
					{
						busStartPoi.uid=startFeature.uid;
						busStart.uid=startFeature.uid;
					}

					TipsPoi busEndPoi=new TipsPoi();
					PoiForBusTransfer busEnd=new PoiForBusTransfer();
					busEnd.name=endFeature.getSearchName();
					if(!endFeature.getSearchName().equals("终点位置"))//如果不是终点位置，取选择的poi的名称
					{
						busEndPoi.name=endFeature.getSearchName();
					}
					else//取输入框当前的名称
					{
						busEndPoi.name=inputView.getBusEnd().name;
					}
					if(endFeature.isGps())
					{
						busEndPoi.geo=endFeature.geo;
						busEnd.x=endFeature.geo.getX();
						busEnd.y=endFeature.geo.getY();
					}
					if(endFeature.uid!=null&&!endFeature.uid.equals(""))
					{
						busEndPoi.uid=endFeature.uid;
						busEnd.uid=endFeature.uid;
					}
					inputView.setBusStart(busStartPoi);
					inputView.setBusEnd(busEndPoi);

					// The search types of both features go with the transfer objects, so each end
					// may be searched differently.
					mapLayout.busManager.queryBus(startFeature.getSearchType(),busStart,endFeature.getSearchType(),busEnd);
					break;
				// Drive mode follows the same name, GPS and uid rules, but queryDrive takes type,
				// description and name directly and needs no transfer object.
				case 18://驾车
					TipsPoi driveStartPoi=new TipsPoi();
					if(!startFeature.getSearchName().equals("起点位置"))//如果不是起点位置，取选择的poi的名称
					{
						driveStartPoi.name=startFeature.getSearchName();
					}
					else//取输入框当前的名称
					{
						driveStartPoi.name=inputView.getDriveStart().name;
					}
					if(startFeature.isGps())
					{
						driveStartPoi.geo=startFeature.geo;
					}
					if(startFeature.uid!=null&&!startFeature.uid.equals(""))
					{
						driveStartPoi.uid=startFeature.uid;
					}

					TipsPoi driveEndPoi=new TipsPoi();
					if(!endFeature.getSearchName().equals("终点位置"))//如果不是终点位置，取选择的poi的名称
					{
						driveEndPoi.name=endFeature.getSearchName();
					}
					else//取输入框当前的名称
					{
						driveEndPoi.name=inputView.getDriveEnd().name;
					}
					if(endFeature.isGps())
					{
						driveEndPoi.geo=endFeature.geo;
					}
					if(endFeature.uid!=null&&!endFeature.uid.equals(""))
					{
						driveEndPoi.uid=endFeature.uid;
					}
					inputView.setDriveStart(driveStartPoi);
					inputView.setDriveEnd(driveEndPoi);

					mapLayout.driveManager.queryDrive(startFeature.getSearchType(),startFeature.getSearchDesc(),startFeature.getSearchName(),endFeature.getSearchType(),endFeature.getSearchDesc(),endFeature.getSearchName());
					break;
				}
				// Markers are removed after the query is sent, and in any query type.
				clearMapPoints();
				citySelectView.setVisibility(View.INVISIBLE);
			}
		});
		canelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//log
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("event", "interimCanel");
				BeanStore.sendLog(map);
				
				// Cancel removes each marker through mapLayout and then again through its map view
				// in clearMapPoints.
				if(startPntFeature!=null)
				{
					mapLayout.removePoint(startPntFeature);
				}
				if(endPntFeature!=null)
				{
					mapLayout.removePoint(endPntFeature);
				}
				mapLayout.hideInterimResult();
				clearMapPoints();
				citySelectView.setVisibility(View.INVISIBLE);
			}
		});
		startTitleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				queryCitys(TYPE_START);
				citySelectView.setVisibility(View.INVISIBLE);
			}
		});
		endTitleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				queryCitys(TYPE_END);
				citySelectView.setVisibility(View.INVISIBLE);
			}
		});
		// Returning false leaves the ScrollView free to scroll; on finger lift, touchUp is called
		// on every item view in that column.
		startContentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					touchUp(TYPE_START);
					citySelectView.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		endContentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					touchUp(TYPE_END);
					citySelectView.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
	}
	private void clearMapPoints(){
		if(startPntFeature!=null){
			mapLayout.getMapView().removePoint(startPntFeature);
		}
		if(endPntFeature!=null){
			mapLayout.getMapView().removePoint(endPntFeature);
		}
	}
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Example in pixels: with Width 690 and a parent 600 wide, endLeft drops by 45 and Width
		// becomes 600; Height is clamped the same way but shifts nothing.
		int parW=right-left;
		int parH=bottom-top;
		if(Width>parW)
		{
			citySelectView.endLeft-=(Width-parW)/2;
			Width=parW;
		}
		if(Height>parH)
		{
			Height=parH;
		}
		// Centres the panel. With parW 800 and Width 690 the panel spans x 55 to 745, and
		// contentLayout and the picker sit borderW further inside on every side.
		bgView.layout((parW-Width)/2, (parH-Height)/2, (parW+Width)/2, (parH+Height)/2);
		contentLayout.layout((parW-Width)/2+borderW, (parH-Height)/2+borderW, (parW+Width)/2-borderW, (parH+Height)/2-borderW);
		int contentW=Width-2*borderW;
		int contentH=Height-2*borderW;
		titleLayout.layout(0, 0, contentW, titleH);
		
		citySelectView.layout((parW-Width)/2+borderW, (parH-Height)/2+borderW, (parW+Width)/2-borderW, (parH+Height)/2-borderW);
		
		switch (queryType) {
		case 2://公交
			// Bus mode: two columns from the title bar to the bottom, split by a spaceW gap.
			// Example: contentW 670 and spaceW 15 give a left column 0 to 327 and a right column
			// 342 to 670.
			startContentBg.layout(0, titleH,(contentW-spaceW)/2, contentH);
			startContentView.layout(0, titleH, (contentW-spaceW)/2, contentH);
			endContentBg.layout((spaceW+contentW)/2, titleH, contentW, contentH);
			endContentView.layout((spaceW+contentW)/2, titleH, contentW, contentH);
			break;
		case 18://驾车
			// Drive mode puts a city title row liTitleH tall above each column, and then a spaceH
			// gap before the lists.
			startTitleBg.layout(0, titleH,(contentW-spaceW)/2, titleH+liTitleH);
			startTitleLayout.layout(0, titleH, (contentW-spaceW)/2, titleH+liTitleH);
			endTitleBg.layout((spaceW+contentW)/2, titleH,contentW,  titleH+liTitleH);
			endTitleLayout.layout((spaceW+contentW)/2, titleH, contentW,  titleH+liTitleH);
			startContentBg.layout(0, titleH+liTitleH+spaceH,(contentW-spaceW)/2, contentH);
			startContentView.layout(0, titleH+liTitleH+spaceH, (contentW-spaceW)/2, contentH);
			endContentBg.layout((spaceW+contentW)/2, titleH+liTitleH+spaceH, contentW, contentH);
			endContentView.layout((spaceW+contentW)/2, titleH+liTitleH+spaceH, contentW, contentH);
			break;
		}
	}
	
	/**
	 * 设置候选结果，并重新加载起点和终点列表
	 * @param interimResult
	 * @param queryType
	 */
	public void setInterimRes(InterimResult interimResult,int queryType)
	{
		this.interimResult=interimResult;
		this.queryType=queryType;
		// The title rows with the city names and change buttons show only for drive queries.
		switch (queryType) {
		case 2://公交
			startTitleBg.setVisibility(View.INVISIBLE);
			startTitleLayout.setVisibility(View.INVISIBLE);
			endTitleBg.setVisibility(View.INVISIBLE);
			endTitleLayout.setVisibility(View.INVISIBLE);
			break;
		case 18://驾车
			startTitleBg.setVisibility(View.VISIBLE);
			startTitleLayout.setVisibility(View.VISIBLE);
			endTitleBg.setVisibility(View.VISIBLE);
			endTitleLayout.setVisibility(View.VISIBLE);
			break;
		}
		// Loading each list selects its entry 0, which draws that marker; each side must therefore
		// have at least one feature.
		loadStartList(interimResult.start);
		loadEndList(interimResult.end);
		
		// The change-city buttons are hidden for ends that are GPS positions.
		if(startPoi().isGps())
		{
			startTitleBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			startTitleBtn.setVisibility(View.VISIBLE);
		}
		
		if(endPoi().isGps())
		{
			endTitleBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			endTitleBtn.setVisibility(View.VISIBLE);
		}
		
		// invalidate asks only for a redraw.
		invalidate();
	}
	
	/** The start and end inputs of the mode shown: bus (2) or drive. */
	private TipsPoi startPoi(){
		return queryType==2?mapLayout.getInputView().getBusStart():mapLayout.getInputView().getDriveStart();
	}

	/**
	 * Same rule as startPoi: the bus input's end when queryType is 2, otherwise the drive input's
	 * end.
	 */
	private TipsPoi endPoi(){
		return queryType==2?mapLayout.getInputView().getBusEnd():mapLayout.getInputView().getDriveEnd();
	}

	private void loadStartList(InterimItem interimItem){
		// The views list is emptied before createContent refills it, so that
		// startFeatureSelected(0) indexes the new views and not old ones.
		startFeatureViews.clear();
		
		startTitleTxt.setText("起点城市："+interimItem.cityName);
		
		// The ScrollView takes a single child, so the old list layout is removed before the new
		// one is added.
		startContentView.removeAllViews();
		LinearLayout startContentLayout=createContent(interimItem,TYPE_START);
		startContentView.addView(startContentLayout);
		
		//设置默认选中项
		startFeatureSelected(0);
	}
	
	private void loadEndList(InterimItem interimItem){
		endFeatureViews.clear();
		
		endTitleTxt.setText("终点城市："+interimItem.cityName);
		
		endContentView.removeAllViews();
		LinearLayout endContentLayout=createContent(interimItem,TYPE_END);
		endContentView.addView(endContentLayout);
		
		//设置默认选中项
		endFeatureSelected(0);
	}
	
	/**
	 * 根据记录创建List显示内容
	 * @param interimItem
	 * @param type 起点或终点，0为起点，1为终点
	 * @return
	 */
	private LinearLayout createContent(InterimItem interimItem,int type){
		LinearLayout layout=new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleTxt=new TextView(getContext());
		// The header names a fixed position when that end of the input is GPS; otherwise it asks
		// the user to pick among several matches.
		if((startPoi().isGps()&&type==TYPE_START))
		{
			titleTxt.setText("起点位置：");
		}
		else if(endPoi().isGps()&&type==TYPE_END)
		{
			titleTxt.setText("终点位置：");
		}
		else
		{
			titleTxt.setText("有多个与"+(type==TYPE_START?"起点":"终点")+"相近的结果，请选择：");
		}
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setTextSize(16f);
		// These padding values are raw pixels and are not converted from dp.
		titleTxt.setPadding(15, 5, 0, 5);
		layout.addView(titleTxt);
		
		View lineImg=new View(getContext());
		lineImg.setBackgroundResource(R.drawable.line);
		// A 2-pixel divider under the header.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,2);
		layout.addView(lineImg,params);
		
		params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		for(int i=0;i<interimItem.features.size();i++)
		{
			final InterimFeature feature=interimItem.features.get(i);
			InterimFeatureView featureView=new InterimFeatureView(this, feature, type);
			// The id is the index into this side's features, so the click handler can select by
			// v.getId(); both columns reuse ids 0 to n-1.
			featureView.setId(i);
			if(type==TYPE_START)
			{
				featureView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//log
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("event", "interimSelectStart");
						// Each pick is logged with the candidate's dataId and name before the
						// selection changes.
						map.put("startid", feature.dataId);
						map.put("startname", feature.name);
						BeanStore.sendLog(map);
						
						startFeatureSelected(v.getId());
					}
				});
				startFeatureViews.add(featureView);
			}
			else
			{
				featureView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//log
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("event", "interimSelectEnd");
						map.put("endid", feature.dataId);
						map.put("endname", feature.name);
						BeanStore.sendLog(map);
						
						endFeatureSelected(v.getId());
					}
				});
				endFeatureViews.add(featureView);
			}
			layout.addView(featureView, params);
		}
		return layout;
	}
	/**
	 * 起点被选中
	 * @param idx
	 */
	private void startFeatureSelected(int idx){
		// All views are cleared before marking idx, so only one item per side is shown as
		// selected; an idx outside the list throws.
		clearSelect(TYPE_START);
		// This reads interimResult.start, which must be the item that built startFeatureViews;
		// DrawHandler updates it before reloading for that reason.
		startFeature=interimResult.start.features.get(idx);
		startFeatureViews.get(idx).setSelect(true);
		citySelectView.setVisibility(View.INVISIBLE);
		//在地图上标示当前选中的起点
		drawStart();
	}
	/**
	 * 在地图上标示起点
	 */
	private void drawStart(){
		// The old marker is removed first so there is only ever one start marker.
		if(startPntFeature!=null)
		{
			mapLayout.removePoint(startPntFeature);
		}
		Point p = new Point(startFeature.geo.getX(), startFeature.geo.getY(), 0f, null);
		// The same image is fetched three times and passed as each of the drawables
		// Style.createPointStyle takes.
		Drawable drawable = getResources().getDrawable(R.drawable.start_li);
		Drawable drawable2 = getResources().getDrawable(R.drawable.start_li);
		Drawable drawable3 = getResources().getDrawable(R.drawable.start_li);
		StateListDrawable stdrawable = Style.createPointStyle(drawable, drawable2, drawable3);
		// The offsets are minus half the image width and minus its full height; for example, a 40
		// by 60 image gives -20 and -60.
		startPntFeature = mapLayout.addPoint("interim_drive_start", p,stdrawable,-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight());
	}
	/**
	 * 终点被选中
	 * @param idx
	 */
	private void endFeatureSelected(int idx){
		// Same steps as startFeatureSelected, for the end column and interimResult.end.
		clearSelect(TYPE_END);
		endFeature=interimResult.end.features.get(idx);
		endFeatureViews.get(idx).setSelect(true);
		citySelectView.setVisibility(View.INVISIBLE);
		//在地图上标示当前选中的终点
		drawEnd();
	}
	/**
	 * 在地图上标示终点
	 */
	private void drawEnd(){
		// The previous end marker is dropped before a new one is added.
		if(endPntFeature!=null)
		{
			mapLayout.removePoint(endPntFeature);
		}
		Point p = new Point(endFeature.geo.getX(), endFeature.geo.getY(), 0f, null);
		Drawable drawable = getResources().getDrawable(R.drawable.end_li);
		Drawable drawable2 = getResources().getDrawable(R.drawable.end_li);
		Drawable drawable3 = getResources().getDrawable(R.drawable.end_li);
		StateListDrawable stdrawable = Style.createPointStyle(drawable, drawable2, drawable3);
		endPntFeature = mapLayout.addPoint("interim_drive_end", p,stdrawable,-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight());
	}
	/**
	 * Turns off the selected state of every item view in one column.
	 */
	private void clearSelect(int type){
		ArrayList<InterimFeatureView> features;
		if(type==TYPE_START)
		{
			features=startFeatureViews;
		}
		else
		{
			features=endFeatureViews;
		}
		for(int i=0;i<features.size();i++)
		{
			features.get(i).setSelect(false);
		}
	}
	/**
	 * Passes a finger lift on a column to all of its item views.
	 */
	private void touchUp(int type){
		ArrayList<InterimFeatureView> features;
		if(type==TYPE_START)
		{
			features=startFeatureViews;
		}
		else
		{
			features=endFeatureViews;
		}
		for(int i=0;i<features.size();i++)
		{
			features.get(i).touchUp();
		}
	}
	/**
	 * Pixel width of the city label; it is 0 until the view has been laid out.
	 */
	public int getStartCityTitleWidth(){
		return startTitleTxt.getWidth();
	}
	public int getEndCityTitleWidth(){
		return endTitleTxt.getWidth();
	}
	/**
	 * 按关键字查询城市
	 * @param type TYPE_START表示按起点名称查询城市，TYPE_END表示按终点名称查询城市
	 */
	private void queryCitys(int type){
		// The title bar spinner stays on until DrawHandler gets the reply.
		titleBar.showProcess(true);
		Message msg=Message.obtain();
		msg.what=SEARCH_CITYS;
		msg.arg1=type;
		switch (type) {
		case TYPE_START:
			// The city search keyword is the input's name for that end.
			msg.obj=startPoi().name;
			break;
		case TYPE_END:
			msg.obj=endPoi().name;
			break;
		}
		// The search itself runs later on the worker looper in DownHandler.
		downHandler.sendMessage(msg);
	}
	/**
	 * 点击城市
	 * @param type 起点或终点
	 */
	public void changeCity(int type,String cityName){
		// Only the city travels in the message; DownHandler reads the keyword from the input view
		// for that side when the message runs.
		titleBar.showProcess(true);
		Message msg=Message.obtain();
		msg.what=SEARCH_POIS;
		msg.arg1=type;
		msg.obj=cityName;
		downHandler.sendMessage(msg);
	}
	public int getItemWidth(){
		// Half the dialog width minus the gap, less another gap; with Width 690 and spaceW 15 this
		// gives (690-15)/2-15 = 322.
		return (Width-spaceW)/2-spaceW;
	}
	
	/**
	 * The same marker cleanup as the Cancel button, but without logging or hiding the dialog.
	 */
	public void cancel(){
		if(startPntFeature!=null)
		{
			mapLayout.removePoint(startPntFeature);
		}
		if(endPntFeature!=null)
		{
			mapLayout.removePoint(endPntFeature);
		}
		clearMapPoints();
		citySelectView.setVisibility(View.INVISIBLE);
	}
	
	private class DrawHandler extends Handler {
		public DrawHandler(Looper looper) {
			super(looper);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread with results made by DownHandler; arg1 carries the side
			// chosen by the first request.
			switch (msg.what) {
			case SEARCH_CITYS:
				ArrayList<KeywordCity> citys=(ArrayList<KeywordCity>) msg.obj;
				// The city list may be null when the search returns none.
				citySelectView.setCitys(msg.arg1, citys);
				titleBar.showProcess(false);
				break;
			case SEARCH_POIS:
				InterimItem interimItem=(InterimItem) msg.obj;
				switch (msg.arg1) {
				case TYPE_START:
					// The result's side is replaced before reloading, so selecting entry 0 reads
					// the new features.
					interimResult.start=interimItem;
					loadStartList(interimItem);
					break;
				case TYPE_END:
					interimResult.end=interimItem;
					loadEndList(interimItem);
					break;
				}
				citySelectView.setVisibility(View.INVISIBLE);
				titleBar.showProcess(false);
				break;
			}
		}
	}
	
	public class DownHandler extends Handler {
		private DrawHandler drawHandler;
		public DownHandler(Looper looper,DrawHandler drawHandler){
			super(looper);
			this.drawHandler=drawHandler;
		}
		@Override
		public void handleMessage(Message msg) {
			// Runs on the worker thread, so the blocking searches here do not hold up the UI.
			switch (msg.what) {
			case SEARCH_CITYS://查询所有城市
				ArrayList<KeywordCity> citys=BeanStore.mapQuery.searchCitysByKeyword(msg.obj.toString());
				if(citys!=null){
					// Sorted with CityComparator so cities with the most results come first.
					Collections.sort(citys, new CityComparator()); 
				}
				Message dmsg=Message.obtain();
				dmsg.what=SEARCH_CITYS;
				dmsg.arg1=msg.arg1;
				dmsg.obj=citys;
				drawHandler.sendMessage(dmsg);
				break;
			case SEARCH_POIS://查询某城市中poi
				// The keyword is the input name for the side in arg1, and msg.obj is the city; no
				// reply is posted when the keyword is null.
				String keyword=null;
				switch (msg.arg1) {
				case TYPE_START:
					keyword=startPoi().name;
					break;
				case TYPE_END:
					keyword=endPoi().name;
					break;
				}
				if(keyword!=null){
					InterimItem interimItem=BeanStore.mapQuery.searchPois(msg.obj.toString(), keyword);
					Message dmsg2=Message.obtain();
					dmsg2.what=SEARCH_POIS;
					dmsg2.arg1=msg.arg1;
					dmsg2.obj=interimItem;
					drawHandler.sendMessage(dmsg2);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	public class CityComparator implements Comparator<KeywordCity> {
		/**
		 * Sorts by resultCount, highest first: counts 3, 10, 7 become 10, 7, 3, and because
		 * Collections.sort is stable, ties keep their order.
		 */
		public int compare(KeywordCity city1, KeywordCity city2) {
			return city1.resultCount > city2.resultCount ? -1
					: (city1.resultCount < city2.resultCount ? 1
							: 0);
		}
	}
}
