/*
 * Builds the body of a map popup for a bus station. It has a title bar, a scrollable info area
 * that first shows a loading line, and a bottom row of menu buttons for setting the route start or
 * end, searching nearby and adding to favorites. If the station has no line yet, the constructor
 * posts it to DownHandler on the "PopSearch" worker looper. DownHandler queries the line and hands
 * the station to DrawHandler on the main looper; a station that already has a line goes straight
 * to DrawHandler. DrawHandler replaces the loading text with line details, grows the height
 * totals, reclamps them with checkHeight and asks popCtrl to resize the popup. h and scrollH are
 * natural content totals, and only their clamped copies layoutH and layoutScrollH drive onLayout
 * and getH.
 */
package com.evrovan.map.android.maps.pad.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.MyFavorite;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.bus.BusStopAndLineManager;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.PopNode;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.domain.BusStationOnLine;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

public class BusStationPopContent extends FrameLayout implements PopContent {
	/**
	 * Values are in dp until the constructor converts them to pixels. h and scrollH sum the
	 * content height and the extra scroll height, while layoutH and layoutScrollH hold those sums
	 * after checkHeight clamps them to minH..maxH.
	 */
	private int w=290, h=0, scrollH=0, layoutH=0, layoutScrollH=0, minH=250, maxH=320, paddingW=7, paddingB=10;
	/**
	 * Title bar height, menu row height and the width of each menu cell, also in dp until
	 * converted.
	 */
	private int titleH=45, menuH=66, setStartW=65, setEndW=68, searchAroundW=70, addFavorW=69;
	 
	private PopNode popNode=null;

	private FrameLayout titleLayout;
	private FrameLayout contentLayout;
	private ScrollView contentScroll;
	private MenuButton setStartBtn, setEndBtn, addFavorBtn, favoredBtn, searchAroundBtn;
	
	/**
	 * Whether popNode.dataId is already a favorite; it picks which of addFavorBtn and favoredBtn
	 * is shown and blocks a second add.
	 */
	private boolean favored = false;

	/**
	 * Placeholder inside infoLayout; DrawHandler removes it when a line arrives or changes its
	 * text when none is found.
	 */
	private TextView m_loading = null;

	private LinearLayout infoLayout = null;

	private BusStopAndLineManager m_busStopLineMgr;
	private MapLayout mapLayout;
	
	/**
	 * Index passed back to popCtrl.updatePop so the controller resizes this popup and not another.
	 */
	private int popIdx;
	
	public BusStationPopContent(MapLayout ml, PopNode node, BusStation busStop, int popNodeIdx) {
		super(ml.getContext());
		mapLayout = ml;
		popNode = node;
		popIdx = popNodeIdx;
		// Every dp field is converted before createViews runs, because createViews and checkHeight
		// add these values to pixel sizes such as line heights.
		w = ViewUtils.getPixel(getContext(), w);
		h = ViewUtils.getPixel(getContext(), h);
		scrollH = ViewUtils.getPixel(getContext(), scrollH);
		layoutH = ViewUtils.getPixel(getContext(), layoutH);
		layoutScrollH = ViewUtils.getPixel(getContext(), layoutScrollH);
		minH = ViewUtils.getPixel(getContext(), minH);
		maxH = ViewUtils.getPixel(getContext(), maxH);
		paddingW = ViewUtils.getPixel(getContext(), paddingW);
		paddingB = ViewUtils.getPixel(getContext(), paddingB);
		titleH = ViewUtils.getPixel(getContext(), titleH);
		menuH = ViewUtils.getPixel(getContext(), menuH);
		setStartW = ViewUtils.getPixel(getContext(), setStartW);
		setEndW = ViewUtils.getPixel(getContext(), setEndW);
		searchAroundW = ViewUtils.getPixel(getContext(), searchAroundW);
		addFavorW = ViewUtils.getPixel(getContext(), addFavorW);
		
		// drawHandler runs on the main looper so it may touch views, and it is created first
		// because downHandler keeps a reference to it for posting results back.
		drawHandler = new DrawHandler(Looper.getMainLooper());
		DownWorker worker=DownWorker.getInstance("PopSearch");
		downHandler = new DownHandler(worker.getLooper(), drawHandler);
		// Read before createViews, which uses it to set the initial visibility of the two favorite
		// buttons.
		favored = MyFavorite.isInFavorite(popNode.dataId);
		Log.i("debug", "isInFavorite:"+popNode.dataId+","+favored);
		
		createViews(ml.getContext());
		captureEvents();
		
		this.m_busStopLineMgr = ml.busManager.m_busStopAndLineManager;
		
		
		// Both branches send the same message code; a station without a line goes to the worker
		// for a query first, while one with a line is drawn at once.
		if(busStop.m_line == null){
			Message msg = Message.obtain();
			msg.obj = busStop;
			msg.what = SEARCH_BUSSTOPANDLINE_STOP_GETLINE;
			downHandler.sendMessage(msg);
		}else{
			Message msg = Message.obtain();
			msg.obj = busStop;
			msg.what = SEARCH_BUSSTOPANDLINE_STOP_GETLINE;
			drawHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Adds children and sums h as it goes: titleH plus 10dp, plus one loading line, plus menuH. At
	 * density 1 with a 19 px line, h is 45+10+19+66 = 140, which is below minH 250.
	 */
	private void createViews(Context context) {
		titleLayout = new FrameLayout(context);
		addView(titleLayout);
		
		TextView titleTxt = new TextView(context);
		// The caption goes through ParseTools.parseTextByLen with the 18dp text size and w minus
		// 20dp as limits, so it fits the title bar.
		titleTxt.setText(ParseTools.parseTextByLen(popNode.caption, ViewUtils.getPixel(getContext(), 18), w-ViewUtils.getPixel(getContext(), 20)));
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setTextSize(18);
		titleTxt.setPadding(ViewUtils.getPixel(getContext(), 15), 0, ViewUtils.getPixel(getContext(), 5), 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleLayout.addView(titleTxt, params);
		h = (titleH + ViewUtils.getPixel(getContext(), 10));
		
		contentLayout = new FrameLayout(context);
		addView(contentLayout);
		
        ImageView blackBg = new ImageView(context);
        blackBg.setBackgroundResource(R.drawable.blackbg);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout.addView(blackBg, params1);
        
		// scrollH starts at zero and grows only when DrawHandler adds the line details.
		scrollH = 0;
		contentScroll = new ScrollView(context);
		contentLayout.addView(contentScroll);
		
		infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setPadding(ViewUtils.getPixel(getContext(), 3), 0, 0, 0);
		contentScroll.addView(infoLayout);
		m_loading = new TextView(context);
		m_loading.setText("正在下载线路数据...");
		// Counts one line of loading text toward h so the first size covers the placeholder.
		h += m_loading.getLineHeight();
		infoLayout.addView(m_loading);
		
		/**
		 * layout of menu buttons(bottom)
		 */
		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setPadding(ViewUtils.getPixel(getContext(), 2), ViewUtils.getPixel(getContext(), 2), 
				ViewUtils.getPixel(getContext(), 2), ViewUtils.getPixel(getContext(), 2));
		btnLayout.setBackgroundResource(R.drawable.pop_menu_bg);
		// The menu row sits at the bottom of contentLayout, and its width, w minus both side
		// paddings, matches the width onLayout gives contentLayout.
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(w-paddingW*2, menuH, Gravity.BOTTOM);
		contentLayout.addView(btnLayout, params2);
		h += (menuH);
		
		/**
		 * set start menu button
		 */
		setStartBtn = new MenuButton(context, R.drawable.start_li, "设为起点");
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(setStartW, LayoutParams.FILL_PARENT);
		btnLayout.addView(setStartBtn, lparams);
		
		// A 1dp gap between menu cells; the same gap follows the next two cells.
		View spaceView = new View(context);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView, lparams1);
		
		/**
		 * set end menu button
		 */
		setEndBtn = new MenuButton(context, R.drawable.end_li, "设为终点");
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(setEndW, LayoutParams.FILL_PARENT);
		btnLayout.addView(setEndBtn, lparams2);
		
		View spaceView1 = new View(context);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView1, lparams3);
		
		/**
		 * search around menu button
		 */
		searchAroundBtn = new MenuButton(context, R.drawable.pop_menu_searcharound, "周边查询");
		LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(searchAroundW, LayoutParams.FILL_PARENT);
		btnLayout.addView(searchAroundBtn, lparams4);
		
		View spaceView2 = new View(context);
		LinearLayout.LayoutParams lparams5 = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView2, lparams5);
		
		/**
		 * add poi to my favorite
		 */
		FrameLayout favorLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lparams6 = new LinearLayout.LayoutParams(addFavorW, LayoutParams.FILL_PARENT);
		btnLayout.addView(favorLayout, lparams6);
		addFavorBtn = new MenuButton(context, R.drawable.pop_menu_addfavor, "收藏该点");
		addFavorBtn.setVisibility(favored?View.INVISIBLE:View.VISIBLE);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(addFavorW, LayoutParams.FILL_PARENT);
		favorLayout.addView(addFavorBtn, params3);
		/**
		 * favored
		 */
		favoredBtn = new MenuButton(context, R.drawable.pop_menu_favored, "已收藏", Color.argb(255, 230, 110, 0));
		favoredBtn.setVisibility(favored?View.VISIBLE:View.INVISIBLE);
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(addFavorW, LayoutParams.FILL_PARENT);
		favorLayout.addView(favoredBtn, params4);
		
		// Sets layoutH before the first layout pass and before any call to getH.
		checkHeight();
	}
	
	/**
	 * Clamps h to minH..maxH for layoutH and moves the scroll height by the same amount. With h =
	 * 140 and minH = 250, layoutH is 250 and layoutScrollH is scrollH + 110, so the scroll area
	 * fills the gap. With h = 440 and maxH = 320, layoutH is 320 and layoutScrollH is scrollH -
	 * 120.
	 */
	private void checkHeight() {
		if(h < minH) {
			layoutH = minH;
			layoutScrollH = scrollH + (minH - h);
		}else if(h > maxH) {
			layoutH = maxH;
			layoutScrollH = scrollH + (maxH - h);
		}else {
			layoutH = h;
			layoutScrollH = scrollH;
		}
	}

	/**
	 * Places children by hand from the clamped heights, not from measured sizes. contentLayout
	 * runs from titleH down to layoutH minus paddingB, inset paddingW on each side, and the local
	 * w is the real laid-out width, not the field.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		Log.i("debug", "onLayout layoutScrollH:"+layoutScrollH);
		titleLayout.layout(0, 0, w, titleH);
		
		contentLayout.layout(0+paddingW, titleH, w-paddingW, layoutH-paddingB);
		contentScroll.layout(0, 0, w-paddingW*2, layoutScrollH+20);
	}


	/**
	 * Empty because the line query already starts in the constructor.
	 */
	@Override
	public void doQuery() {
	}
	
	/**
	 * Must run after createViews, since the buttons it wires are created there; each handler logs
	 * an event through BeanStore.sendLog before acting.
	 */
	public void captureEvents()	{
		setStartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String,String>(); 
				map.put("event", "popwinSetStart");
				BeanStore.sendLog(map);
				
				// Hides the popup before the node is passed to the input view as the route start;
				// the end button below does the same.
				mapLayout.getMapView().hidePop();
				InputView inputView = mapLayout.getInputView();
				inputView.popSetStart(popNode);				
			}
		});
		
		setEndBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String,String>(); 
				map.put("event", "popwinSetEnd");
				BeanStore.sendLog(map);
				
				mapLayout.getMapView().hidePop();
				InputView inputView = mapLayout.getInputView();
				inputView.popSetEnd(popNode);
			}
		});
		
		addFavorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once favored is true, further taps do nothing, so the point cannot be added or
				// drawn twice.
				if(!favored) {

					HashMap<String,String> map = new HashMap<String,String>(); 
					map.put("event", "popwinAddFavor");
					BeanStore.sendLog(map);
					
					// The favorites list takes a PoiNode, so the popup node's id, caption,
					// geometry and detail are copied into a new one.
					final PoiNode poiNode = new PoiNode();
					poiNode.dataId = popNode.dataId;
					poiNode.caption = popNode.caption;
					poiNode.geo = popNode.geo;
					poiNode.detail = popNode.detail;
					
					// After the add, the buttons are swapped and favored is set, matching what the
					// constructor would show next time.
					MyFavorite.addFavoritePois(poiNode);
					addFavorBtn.setVisibility(View.INVISIBLE);
					favoredBtn.setVisibility(View.VISIBLE);
					favored = true;
					
					
					// Draws a star marker at the point, using the same drawable for the normal,
					// selected and pressed states. The offsets of minus half the width and minus
					// the full height put the bottom centre of the star on the point, and the
					// feature id is "addfavfeature" plus dataId.
					Point p = new Point(poiNode.geo.getX(),poiNode.geo.getY(),0f,null);
					Drawable normal = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
					Drawable selected = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
					Drawable pressed = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
					StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);
					final PointFeature startFeature = mapLayout.addPoint("addfavfeature"+poiNode.dataId,p
							, styles,-normal.getIntrinsicWidth()/2,-normal.getIntrinsicHeight());
					
					// Shows the POI popup for the new favorite and registers the feature with
					// m_myFavorite under dataId; tapping the star later shows that popup again and
					// logs the click.
					mapLayout.popCtrl.showPoiNodePop(poiNode);
					mapLayout.m_myFavorite.addPointFearture(startFeature, poiNode.dataId);
					startFeature.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mapLayout.popCtrl.showPoiNodePop(poiNode);
							mapLayout.logClickPointFeature("favorFtClick", poiNode.dataId, poiNode.caption, null);
						}
					});					
				}
			}
		});
		
		searchAroundBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String,String>(); 
				map.put("event", "popwinSearchAround");
				BeanStore.sendLog(map);
				
				// Hands the station node to the keyword manager for a nearby search; unlike the
				// route buttons, it does not hide the popup first.
				mapLayout.keywordManager.searchAround(popNode);
			}
		});			
	}
	
	@Override
	public int getW() {
		// Width in pixels, fixed after the constructor.
		return w;
	}


	@Override
	public int getH() {
		// Returns the clamped height, which changes when DrawHandler adds content and calls
		// checkHeight.
		return layoutH;
	}
	/**
	 * The only message code; DownHandler reads it as "query the line", and DrawHandler as "render
	 * the line".
	 */
	private static final int SEARCH_BUSSTOPANDLINE_STOP_GETLINE = 2;
	
	/**
	 * Runs on the main looper and builds the line detail views from the station that was posted to
	 * it.
	 */
	class DrawHandler extends android.os.Handler {
		public DrawHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEARCH_BUSSTOPANDLINE_STOP_GETLINE:
				BusStation stop = (BusStation)msg.obj;
				// A station whose line is still null after the query leaves the placeholder in
				// place with new text and no height change.
				if (stop.m_line == null) {
					BusStationPopContent.this.m_loading.setText("公交线路没有找到");
				} else {
					infoLayout.removeView(m_loading);
					
					LinearLayout content = new LinearLayout(mapLayout.getContext());
					content.setOrientation(LinearLayout.VERTICAL);
					TextView temp = new TextView(mapLayout.getContext());
					temp.setTextColor(Color.WHITE);
					temp.setText(stop.m_line.m_len);
					content.addView(temp);
					
					// The fare text is joined to whatever addPriceOff returns for the station
					// caption.
					String text = stop.m_line.m_isunitarycarfare+"，"+stop.m_line.m_carfare;
					//优惠信息显示
					text += (m_busStopLineMgr.addPriceOff(stop.m_caption));
					
					View v = new View(mapLayout.getContext());
					// 10x10dp blank views separate each block of text.
					content.addView(v, ViewUtils.getPixel(getContext(), 10), ViewUtils.getPixel(getContext(), 10));
					TextView temp1 = new TextView(mapLayout.getContext());
					temp1.setTextColor(Color.WHITE);
					temp1.setText(text);
					content.addView(temp1);
					
					View v1 = new View(mapLayout.getContext());
					content.addView(v1, ViewUtils.getPixel(getContext(), 10), ViewUtils.getPixel(getContext(), 10));
					TextView temp2 = new TextView(mapLayout.getContext());
					temp2.setTextColor(Color.WHITE);
					temp2.setText(stop.m_line.m_startTime+"，"+stop.m_line.m_endTime);
					content.addView(temp2);
					
					View v2 = new View(mapLayout.getContext());
					content.addView(v2, ViewUtils.getPixel(getContext(), 10), ViewUtils.getPixel(getContext(), 10));
					
					// two stops per row
					for (int i = 0; i < stop.m_line.m_stops.size(); i++) {
						BusStationOnLine node0 = stop.m_line.m_stops.get(i);
						LinearLayout aLine = new LinearLayout(mapLayout.getContext());
						
						TextView temp3 = new TextView(mapLayout.getContext());
						temp3.setTextColor(Color.WHITE);
						String str0 = node0.m_stopOrder+" "+node0.m_caption;
						// Each label is passed through parseTextByLen at 16dp against a 137dp
						// limit and shown in a 134dp-wide view, so two fit side by side.
						str0 = ParseTools.parseTextByLen(str0, ViewUtils.getPixel(getContext(), 16), ViewUtils.getPixel(getContext(), 137));
						
						temp3.setText(str0);
						aLine.addView(temp3, ViewUtils.getPixel(getContext(), 134), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
						i ++;
						if (i < stop.m_line.m_stops.size()) {
							BusStationOnLine node1 = stop.m_line.m_stops.get(i);
							TextView temp4 = new TextView(mapLayout.getContext());
							temp4.setTextColor(Color.WHITE);
							String str1 = node1.m_stopOrder+" "+node1.m_caption;
							str1 = ParseTools.parseTextByLen(str1, ViewUtils.getPixel(getContext(), 16), ViewUtils.getPixel(getContext(), 137));
							
							temp4.setText(str1);
							aLine.addView(temp4, ViewUtils.getPixel(getContext(), 134), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
						}
						
						content.addView(aLine);
						View v11 = new View(mapLayout.getContext());
						content.addView(v11, ViewUtils.getPixel(getContext(), 10), ViewUtils.getPixel(getContext(), 10));
					}
					
					// Adds a fixed 300dp to both totals, whatever the number of stops. Continuing
					// the example, h goes from 140 to 440, over maxH 320, so layoutH becomes 320
					// and layoutScrollH becomes 300 - 120 = 180.
					int addH = ViewUtils.getPixel(getContext(), 300);
					h += addH;
					scrollH += addH;
					
					checkHeight();
					
					// Asks the pop controller to resize with the new clamped height before the
					// content view is attached.
					mapLayout.popCtrl.updatePop(w, layoutH, popIdx);
					
					android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w-paddingW*2, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
					content.setPadding(ViewUtils.getPixel(getContext(), 4), ViewUtils.getPixel(getContext(), 10), 0, 0);
					infoLayout.addView(content, params);
				}
				break;
			}
		}
	}
	/**
	 * Assigned in the constructor; it is also passed into downHandler.
	 */
	public DrawHandler drawHandler;
	
	/**
	 * Runs on the worker looper and performs the line query there, away from the main thread.
	 */
	public class DownHandler extends android.os.Handler	{
		private DrawHandler drawHandler;
		public DownHandler(Looper looper, DrawHandler drawHandler){
			super(looper);
			this.drawHandler = drawHandler;
		}
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEARCH_BUSSTOPANDLINE_STOP_GETLINE:
				BusStation stopName = (BusStation)msg.obj;
				// The query writes its result into the posted station object, and DrawHandler then
				// reads it from the same object; a null result leads to the not-found text.
				stopName.m_line = BeanStore.busStopLine.queryLineByStation(stopName.m_id);
				
				android.os.Message dmsg = android.os.Message.obtain();
				dmsg.what = SEARCH_BUSSTOPANDLINE_STOP_GETLINE;
				dmsg.obj = stopName;
				drawHandler.sendMessage(dmsg);
			    break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Assigned in the constructor from the shared "PopSearch" worker's looper.
	 */
	public DownHandler downHandler;
}
