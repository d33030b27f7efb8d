/*
 * Builds the content of a map popup for one place: a title, a scrollable block with address, phone
 * and bus lines, and a bottom menu to set start, set end, search around or add the place to
 * favorites. While the views are built, estimated heights are summed into h and scrollH;
 * checkHeight then clamps them into layoutH and layoutScrollH, which onLayout and getH use.
 * doQuery sends an around-bus request to DownHandler on the shared "PopSearch" worker looper,
 * which queries and passes the result to DrawHandler on the main looper. DrawHandler rewrites the
 * bus text, grows the heights and asks popCtrl to resize the popup at popIdx. Adding a favorite
 * either happens at once or, when setName is set, first shows a name entry panel in place of the
 * info block.
 */
package com.evrovan.map.android.maps.pad.popwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.MyFavorite;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.PopNode;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.bus.queryparams.AroundBusQueryParams;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;

public class PoiPopContent extends FrameLayout implements PopContent {

	/**
	 * Message code for the lookup; both handlers switch on SEARCH_AROUND_BUS in msg.what.
	 */
	public static final int SEARCH_BY_DATAID=0;
	public static final int SEARCH_BY_XY=1;
	public static final int SEARCH_AROUND_BUS=1;
	private MapLayout mapLayout;
	/**
	 * Sizes below start as unscaled values and are passed through ViewUtils.getPixel in the
	 * constructor, so they are only final after that.
	 */
	private int w=290;//宽
	/**
	 * Estimated full height: title, scroll part and menu, before clamping.
	 */
	private int h=0;//高度
	private int scrollH=0;//滚动部分的高度
	/**
	 * Clamped results of checkHeight; onLayout and getH read these, not h or scrollH.
	 */
	private int layoutH=0;//布局的高度
	private int layoutScrollH=0;//布局里scroll的高度
	/**
	 * Bounds that checkHeight clamps h into when the name panel is hidden.
	 */
	private int minH=250;//最小高度
	private int maxH=320;//高度最大
	private int paddingW=7;//离两边的像素间距
	private int paddingContent=7;//文字内容离外框的距离
	private int paddingB=10;//离底部的像素
	private int titleH=45;
	private int menuH=66;
	private int setStartW=65;
	private int setEndW=68;
	private int searchAroundW=70;
	private int addFavorW=69;
	private int textSize=16;
	
	/**
	 * When true, checkHeight uses showFavorH and a zero-height scroll area while the name panel is
	 * shown.
	 */
	private boolean showFavorSel=false;
	private int showFavorH=200;
	
	/**
	 * True when popNode carries bus stops; stations then show their own lines and doQuery does
	 * nothing.
	 */
	private boolean isStation=false;
	private PopNode popNode=null;
	/**
	 * Decides which of the two favorite buttons is visible; only addToFavor sets it to true.
	 */
	private boolean favored =false;
	/**
	 * Prefix of ids given to long-press marks; doQuery checks it to query by coordinates, and the
	 * name panel's OK button builds new ids with it.
	 */
	private String longPressIdPre="Mark_";
	
	private FrameLayout titleLayout;
	private FrameLayout contentLayout;
	private FrameLayout aroundBusLayout;
	private TextView aroundBusTxt;
	
	private LinearLayout setNameLayout;
	private EditText nameInput;
	private Button favorOkBtn;
	private Button favorCanelBtn;
	private ScrollView contentScroll;
	private LinearLayout btnLayout;
	private MenuButton setStartBtn;
	private MenuButton setEndBtn;
	private MenuButton searchAroundBtn;
	private MenuButton addFavorBtn;
	private MenuButton favoredBtn;
	public DrawHandler drawHandler;
	public DownHandler downHandler;
	/**
	 * Passed to popCtrl.updatePop so it knows which popup to resize.
	 */
	private int popIdx=0;
	/**
	 * When true, adding a favorite first asks for a name.
	 */
	private boolean setName=false;;
	/**
	 * Order matters: sizes are scaled before createViews reads them, and captureEvents runs after
	 * createViews because it attaches listeners to the buttons created there.
	 */
	public PoiPopContent(MapLayout mapLayout,PopNode po,int idx,boolean sn){
		super(mapLayout.getContext());
		this.mapLayout=mapLayout;
		popNode=po;
		if(popNode.busStops==null || popNode.busStops.length<=0){
			isStation=false;
		}
		else{
			isStation=true;
		}
		popIdx=idx;
		setName=sn;
		w=ViewUtils.getPixel(getContext(), w);
		h=ViewUtils.getPixel(getContext(), h);
		scrollH=ViewUtils.getPixel(getContext(), scrollH);
		layoutH=ViewUtils.getPixel(getContext(), layoutH);
		layoutScrollH=ViewUtils.getPixel(getContext(), layoutScrollH);
		minH=ViewUtils.getPixel(getContext(), minH);
		maxH=ViewUtils.getPixel(getContext(), maxH);
		paddingW=ViewUtils.getPixel(getContext(), paddingW);
		paddingContent=ViewUtils.getPixel(getContext(), paddingContent);
		paddingB=ViewUtils.getPixel(getContext(), paddingB);
		titleH=ViewUtils.getPixel(getContext(), titleH);
		menuH=ViewUtils.getPixel(getContext(), menuH);
		setStartW=ViewUtils.getPixel(getContext(), setStartW);
		setEndW=ViewUtils.getPixel(getContext(), setEndW);
		searchAroundW=ViewUtils.getPixel(getContext(), searchAroundW);
		addFavorW=ViewUtils.getPixel(getContext(), addFavorW);
		showFavorH=ViewUtils.getPixel(getContext(), showFavorH);
		// Results must update views on the main thread, so DrawHandler uses the main looper while
		// the network query runs on the worker's looper.
		drawHandler=new DrawHandler(Looper.getMainLooper());
		DownWorker downWorker=DownWorker.getInstance("PopSearch");
		downHandler=new DownHandler(downWorker.getLooper(),drawHandler);
		favored = MyFavorite.isInFavorite(popNode.dataId);
		createViews(mapLayout.getContext());
		captureEvents();
	}
	/**
	 * Not called by the constructor; the caller must invoke it to replace the loading text.
	 * Stations skip it because their lines are already known.
	 */
	public void doQuery(){
		if(!isStation){
			AroundBusQueryParams aroundBusQueryParams=new AroundBusQueryParams();
			// long-press marks have no real data id, so query by coordinates
			if(popNode.dataId==null || popNode.dataId.contains(longPressIdPre)){
				aroundBusQueryParams.geo=popNode.geo;
			}
			else{
				aroundBusQueryParams.dataId=popNode.dataId;
			}
			Message msgQuery=Message.obtain();
			msgQuery.what=SEARCH_AROUND_BUS;
			msgQuery.obj=aroundBusQueryParams;
			downHandler.sendMessage(msgQuery);
		}		
	}
	/**
	 * Builds every child and sums heights as it goes. Example at scale 1, not a station, detail
	 * null, loading text one line of 20: h = 45+10 = 55, scrollH = 14+20+3+10 = 47, h = 55+47+66 =
	 * 168, below minH, so layoutH becomes 250 and layoutScrollH 47+82 = 129.
	 */
	private void createViews(Context context){
		titleLayout=new FrameLayout(context);
		addView(titleLayout);
		TextView titleTxt=new TextView(context);
		// The title is shortened by ParseTools.parseTextByLen to fit the popup width less 20.
		titleTxt.setText(ParseTools.parseTextByLen(popNode.caption
				, ViewUtils.getPixel(getContext(), 18), w-ViewUtils.getPixel(getContext(), 20)));
		titleTxt.setTextColor(Color.WHITE);
		titleTxt.setTextSize(18);
		titleTxt.setPadding(ViewUtils.getPixel(getContext(), 12)
				, 0, ViewUtils.getPixel(getContext(), 8), 0);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleLayout.addView(titleTxt,params);
		h=titleH+ViewUtils.getPixel(getContext(), 10);

		contentLayout=new FrameLayout(context);
		addView(contentLayout);
		
		// Fills contentLayout behind the scroll view and the name panel.
		ImageView blackBg=new ImageView(context);
		blackBg.setBackgroundResource(R.drawable.blackbg);
		params=new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout.addView(blackBg,params);
		
		// Starts with the top and bottom padding of infoLayout.
		scrollH=paddingContent*2;
		contentScroll=new ScrollView(context);
		contentLayout.addView(contentScroll);
		// Must run after contentLayout exists because it adds the name panel into it, over the
		// scroll view.
		createSetNameLayout();

		LinearLayout infoLayout=new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setPadding(paddingContent, paddingContent, paddingContent, paddingContent);
		contentScroll.addView(infoLayout);
		
		String address="";
		// A missing detail yields empty strings, so the address and phone rows are skipped below.
		if(popNode.detail==null){
			address="";
		}
		else{
			address=popNode.detail.getAddress();
		}
		String phone="";
		if(popNode.detail==null){
			phone="";
		}
		else{
			phone=popNode.detail.getPhone();
		}
		// Stations show no address or phone; each row adds its estimated wrapped height plus its
		// vertical padding to scrollH.
		if(!isStation&&address!=null&&address.length()>0){
			TextView addressTxt=new TextView(context);
			addressTxt.setLineSpacing(1, 1.3f);
			addressTxt.setText("地址："+address);
			addressTxt.setTextColor(Color.WHITE);
			addressTxt.setTextSize(textSize);
			addressTxt.setPadding(0, ViewUtils.getPixel(getContext(), 3), 0, ViewUtils.getPixel(getContext(), 3));
			// Width equals the popup width less the outer and inner padding on both sides, the
			// same width used for the height estimate.
			params=new FrameLayout.LayoutParams(w-paddingW*2-paddingContent*2, LayoutParams.WRAP_CONTENT);
			infoLayout.addView(addressTxt,params);
			scrollH+=ParseTools.getTextHeight("地址："+address
					,textSize, addressTxt.getLineHeight()
					, w-paddingW*2-paddingContent*2)+ViewUtils.getPixel(getContext(), 6);
		}
		if(!isStation&&phone!=null&&phone.length()>0){
			TextView phoneTxt=new TextView(context);
			phoneTxt.setLineSpacing(1, 1.3f);
			phoneTxt.setText("电话："+phone);
			phoneTxt.setTextColor(Color.WHITE);
			phoneTxt.setTextSize(textSize);
			phoneTxt.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3));
			params=new FrameLayout.LayoutParams(w-paddingW*2-paddingContent*2, LayoutParams.WRAP_CONTENT);
			infoLayout.addView(phoneTxt,params);
			scrollH+=ParseTools.getTextHeight("电话："+phone
					,textSize, phoneTxt.getLineHeight()
					, w-paddingW*2-paddingContent*2)+ViewUtils.getPixel(getContext(), 3);
		}
		// Reached only when detail exists but returns null for both fields; a null detail gives
		// empty strings, not null, and adds nothing here.
		if(!isStation&&address==null&&phone==null){
			scrollH+=ViewUtils.getPixel(getContext(), 30);
		}
		aroundBusLayout=new FrameLayout(context);
		params=new FrameLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
		infoLayout.addView(aroundBusLayout,params);
		aroundBusTxt=new TextView(context);
		aroundBusTxt.setLineSpacing(1, 1.3f);
		// The loading text counts as one line now; DrawHandler later subtracts that line when the
		// real text arrives.
		if(!isStation){
			aroundBusTxt.setText("附近公交车：正在加载...");
			scrollH+=ParseTools.getTextHeight("附近公交车：正在加载..."
					,textSize, aroundBusTxt.getLineHeight()
					, w-paddingW*2-paddingContent*2)+ViewUtils.getPixel(getContext(), 3);
		}
		else{
			// Stations list the lines of their own stops, so no query is needed.
			String busLines= ParseTools.parseBusLines(popNode.busStops);
			busLines="途经公交车："+busLines;
			aroundBusTxt.setText(busLines);
			scrollH+=ParseTools.getTextHeight(busLines
					,textSize, aroundBusTxt.getLineHeight()
					, w-paddingW*2-paddingContent*2)+ViewUtils.getPixel(getContext(), 3);
		}
		aroundBusTxt.setTextColor(Color.WHITE);
		aroundBusTxt.setTextSize(textSize);
		aroundBusTxt.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3));
		params=new FrameLayout.LayoutParams(w-paddingW*2-paddingContent*2, LayoutParams.WRAP_CONTENT);
		aroundBusLayout.addView(aroundBusTxt,params);
		
		// This 10 is added unscaled, unlike the other spacings.
		scrollH+=10;
		h+=scrollH;
		btnLayout=new LinearLayout(context);
		btnLayout.setPadding(ViewUtils.getPixel(getContext(), 2)
				, ViewUtils.getPixel(getContext(), 2)
				, ViewUtils.getPixel(getContext(), 2)
				, ViewUtils.getPixel(getContext(), 2));
		btnLayout.setBackgroundResource(R.drawable.pop_menu_bg);
		// Pinned to the bottom of contentLayout, below the scroll area, at the content width.
		params=new FrameLayout.LayoutParams(w-paddingW*2, menuH, Gravity.BOTTOM);
		contentLayout.addView(btnLayout,params);
		h+=menuH;
		setStartBtn=new MenuButton(context, R.drawable.start_li, "设为起点");
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(setStartW
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(setStartBtn,lparams);

		// Thin separator between menu buttons.
		View spaceView=new View(context);
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1)
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView,lparams);

		setEndBtn=new MenuButton(context, R.drawable.end_li, "设为终点");
		lparams=new LinearLayout.LayoutParams(setEndW
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(setEndBtn,lparams);
		
		spaceView=new View(context);
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1)
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView,lparams);

		searchAroundBtn=new MenuButton(context, R.drawable.pop_menu_searcharound, "周边查询");
		lparams=new LinearLayout.LayoutParams(searchAroundW
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(searchAroundBtn,lparams);
		
		spaceView=new View(context);
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1)
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(spaceView,lparams);

		// Stacks the add and favored buttons in one slot; exactly one is visible, chosen by
		// favored.
		FrameLayout favorLayout=new FrameLayout(context);
		lparams=new LinearLayout.LayoutParams(addFavorW
				, LayoutParams.FILL_PARENT);
		btnLayout.addView(favorLayout,lparams);

		addFavorBtn=new MenuButton(context, R.drawable.pop_menu_addfavor, "收藏该点");
		addFavorBtn.setVisibility(favored ? View.INVISIBLE : View.VISIBLE);
		params=new FrameLayout.LayoutParams(addFavorW
				, LayoutParams.FILL_PARENT);
		favorLayout.addView(addFavorBtn,params);

		favoredBtn=new MenuButton(context, R.drawable.pop_menu_favored
				, "已收藏", Color.argb(255, 230, 110, 0));
		favoredBtn.setVisibility(favored ? View.VISIBLE : View.INVISIBLE);
		params=new FrameLayout.LayoutParams(addFavorW
				, LayoutParams.FILL_PARENT);
		favorLayout.addView(favoredBtn,params);
		
		// Sets layoutH and layoutScrollH before the first layout pass.
		checkHeight();
	}
	/**
	 * The name panel starts hidden and sits at the top of contentLayout; the add-favorite button
	 * shows it when setName is true.
	 */
	private void createSetNameLayout(){
		setNameLayout=new LinearLayout(getContext());
		setNameLayout.setOrientation(LinearLayout.VERTICAL);
		setNameLayout.setGravity(Gravity.CENTER);
		setNameLayout.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(w-ViewUtils.getPixel(getContext(), 20), LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		contentLayout.addView(setNameLayout,params);
		
		LinearLayout inputLayout=new LinearLayout(getContext());
		inputLayout.setPadding(ViewUtils.getPixel(getContext(), 5),ViewUtils.getPixel(getContext(), 15)
				,ViewUtils.getPixel(getContext(), 5), ViewUtils.getPixel(getContext(), 5));
		setNameLayout.addView(inputLayout);
		TextView nameTip=new TextView(getContext());
		nameTip.setText("名称：");
		inputLayout.addView(nameTip);
		nameInput=new EditText(getContext());
		LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		inputLayout.addView(nameInput,lparams);
		LinearLayout btnLayout=new LinearLayout(getContext());
		btnLayout.setPadding(0,ViewUtils.getPixel(getContext(), 10),0,0);
		lparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setNameLayout.addView(btnLayout,lparams);
		favorOkBtn = new Button(getContext());
		favorOkBtn.setText("收藏");
		favorOkBtn.setTextColor(Color.WHITE);
		favorOkBtn.setBackgroundResource(R.drawable.btn_background);
		favorOkBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(),3));
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 100), LayoutParams.WRAP_CONTENT);
		btnLayout.addView(favorOkBtn,lparams);
		View view = new View(getContext());
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 20), LayoutParams.WRAP_CONTENT);
		btnLayout.addView(view,lparams);
		favorCanelBtn = new Button(getContext());
		favorCanelBtn.setText("取消");
		favorCanelBtn.setTextColor(Color.WHITE);
		favorCanelBtn.setBackgroundResource(R.drawable.btn_background);
		favorCanelBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(),3));
		lparams=new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 100), LayoutParams.WRAP_CONTENT);
		btnLayout.addView(favorCanelBtn,lparams);
	}
	
	/**
	 * Wires all menu and name panel buttons; each action first sends a log map with an event name
	 * through BeanStore.sendLog.
	 */
	public void captureEvents(){
		setStartBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				HashMap<String,String> logMap=new HashMap<String,String>();
				logMap.put("event", "popwinSetStart");
				BeanStore.sendLog(logMap);
				// The popup is hidden before the input view takes the node as route start.
				mapLayout.getMapView().hidePop();
				InputView inputView = mapLayout.getInputView();
				inputView.popSetStart(popNode);
			}
		});
		setEndBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HashMap<String,String> logMap=new HashMap<String,String>();
				logMap.put("event", "popwinSetEnd");
				BeanStore.sendLog(logMap);
				mapLayout.getMapView().hidePop();
				InputView inputView = mapLayout.getInputView();
				inputView.popSetEnd(popNode);
			}
		});
		addFavorBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prefills the caption, swaps the info and menu for the name panel, then shrinks
				// the popup to showFavorH through updatePop.
				if(setName){
					nameInput.setText(popNode.caption);
					setNameLayout.setVisibility(View.VISIBLE);
					contentScroll.setVisibility(View.INVISIBLE);
					btnLayout.setVisibility(View.INVISIBLE);
					showFavorSel=true;
					checkHeight();
					mapLayout.popCtrl.updatePop(w,layoutH,popIdx);
				}
				else{
					addToFavor();
				}
			}
		});
		searchAroundBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HashMap<String,String> logMap=new HashMap<String,String>();
				logMap.put("event", "popwinSearchAround");
				BeanStore.sendLog(logMap);
				// Hides the popup, then starts a search around this node.
				mapLayout.popCtrl.hidePop();
				mapLayout.keywordManager.searchAround(popNode);
			}
		});
		
		// Restores the info and menu, closes the soft keyboard and returns the popup to its
		// clamped height.
		favorCanelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nameInput.setText("");
				setNameLayout.setVisibility(View.INVISIBLE);
				contentScroll.setVisibility(View.VISIBLE);
				btnLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm=(InputMethodManager)((EditText)nameInput).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText)nameInput).getWindowToken(), 0);
				showFavorSel=false;
				checkHeight();
				mapLayout.popCtrl.updatePop(w,layoutH,popIdx);
			}
		});
		favorOkBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// Gives the node a new id from the long-press prefix and the current time, so a
				// later doQuery on it queries by coordinates.
				popNode.dataId=longPressIdPre+System.currentTimeMillis();

				popNode.caption=nameInput.getText().toString();
				InputMethodManager imm=(InputMethodManager)((EditText)nameInput).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText)nameInput).getWindowToken(), 0);
				// Removes the pressed marker before addToFavor places a star marker at the same
				// point.
				mapLayout.getMapView().removePoint(mapLayout.pressedFeature);
				addToFavor();
			}
		});
	}

	/**
	 * Does nothing once favored is true, so repeated clicks add nothing. Copies the popup fields
	 * into a new PoiNode, stores it, swaps the buttons and shows a popup for the stored node.
	 */
	private void addToFavor(){
		if(!favored){
			HashMap<String,String> logMap=new HashMap<String,String>();
			logMap.put("event", "popwinAddFavor");
			BeanStore.sendLog(logMap);
			final PoiNode poiNode=new PoiNode();
				poiNode.dataId=popNode.dataId;
				poiNode.caption=popNode.caption;
				poiNode.geo=popNode.geo;
				poiNode.detail=popNode.detail;
			
			MyFavorite.addFavoritePois(poiNode);
			addFavorBtn.setVisibility(View.INVISIBLE);
			favoredBtn.setVisibility(View.VISIBLE);
			favored=true;
			Point pt=new Point(poiNode.geo.getX(), poiNode.geo.getY(), 0, null);
			Drawable markerNormal = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
			Drawable markerSelected = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
			Drawable markerFocused = mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
			// The same star image is used for normal, selected and focused states.
			StateListDrawable styles = Style.createPointStyle(markerNormal, markerSelected, markerFocused);
			mapLayout.popCtrl.showPoiNodePop(poiNode);
			// Adds a marker only if m_myFavorite has none for this id; the offsets of minus half
			// the width and minus the full height anchor the image's bottom centre on the point.
			if(!mapLayout.m_myFavorite.alreadHave(poiNode.dataId)){
				PointFeature startFeature = mapLayout.addPoint("addfavfeature"+poiNode.dataId, pt, styles, -markerNormal.getIntrinsicWidth()/2,
						-markerNormal.getIntrinsicHeight());
				
				mapLayout.m_myFavorite.addPointFearture(startFeature,poiNode.dataId);
				// Tapping the star later reopens the popup for the saved node and logs the click.
				startFeature.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						mapLayout.popCtrl.showPoiNodePop(poiNode);
						mapLayout.logClickPointFeature("favorFtClick", poiNode.dataId, poiNode.caption, null);
					}
				});
			}
		}
	}
	/**
	 * Clamping moves the whole excess or shortfall into the scroll area. Example: h 400, scrollH
	 * 200, maxH 320 gives layoutH 320 and layoutScrollH 200-80 = 120; h 200, scrollH 60, minH 250
	 * gives layoutH 250 and layoutScrollH 110.
	 */
	private void checkHeight() {
		if (showFavorSel) {
			layoutH = showFavorH;
			layoutScrollH = 0;
		} else {
			if (h < minH) {
				layoutH = minH;
				layoutScrollH =scrollH + (minH - h);
			} else if (h > maxH) {
				layoutH = maxH;
				layoutScrollH =scrollH + (maxH - h);
			} else {
				layoutH = h;
				layoutScrollH = scrollH;
			}
		}
	}
	/**
	 * Places children from the computed heights, not from b-t: title at top, content from titleH
	 * to layoutH-paddingB with side padding, scroll view layoutScrollH tall.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w=r-l;
		titleLayout.layout(0,0,w,titleH);
		contentLayout.layout(0+paddingW,titleH,w-paddingW,layoutH-paddingB);
		contentScroll.layout(0, 0, w-paddingW*2,layoutScrollH);
	}
	/**
	 * Width after scaling, the value passed to updatePop.
	 */
	public int getW(){
		return w;
	}
	/**
	 * Returns the clamped height, not h.
	 */
	public int getH(){
		return layoutH;
	}
	/**
	 * Runs on the main looper and applies query results to the views.
	 */
	class DrawHandler extends Handler{
		public DrawHandler(Looper looper){
			super(looper);
		}
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SEARCH_AROUND_BUS:
				// A failed query only hides the bus text; heights stay as built.
				if(msg.arg1==1){
					aroundBusTxt.setVisibility(View.INVISIBLE);
				}
				else{
					ArrayList<AroundBusStation> aroundBusStations=(ArrayList<AroundBusStation>)msg.obj;
					int textW=w-paddingW*2-paddingContent*2;
					String rawLines=ParseTools.parseBusLines(aroundBusStations);
					String busLines="附近公交车："+rawLines;
					// The text is cut by ParseTools.parseTextByLen against a length of two and a
					// half text widths.
					busLines = ParseTools.parseTextByLen(busLines, textSize, (int) (textW *2.5));
					// the loading text already occupied one line
					int addH=ParseTools.getTextHeight(busLines
							,textSize, aroundBusTxt.getLineHeight()
							,textW)-aroundBusTxt.getLineHeight();
					// Example: the new text measures three lines of 20, so addH = 60-20 = 40, and
					// h and scrollH both grow by 40 before clamping and resizing.
					h+=addH;
					scrollH+=addH;
					checkHeight();
					mapLayout.popCtrl.updatePop(w,layoutH,popIdx);
					aroundBusTxt.setLineSpacing(1, 1.3f);
					aroundBusTxt.setText(busLines);
					aroundBusTxt.setTextColor(Color.WHITE);
					aroundBusTxt.setTextSize(textSize);
					aroundBusTxt.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3));
					// With no lines found the text is hidden, though its height has already been
					// added.
					if(rawLines==null||rawLines.equals("")){
						aroundBusTxt.setVisibility(View.INVISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Runs on the worker looper so the blocking bus query stays off the main thread. The reply has
	 * arg1 0 with the station list, or arg1 1 with an error text, for HTTP, JSON and engine
	 * failures.
	 */
	public class DownHandler extends	 Handler{
		
		private DrawHandler drawHandler;
		public DownHandler(Looper looper,DrawHandler drawHandler){
			super(looper);
			this.drawHandler=drawHandler;
		}
		public void	 handleMessage(Message msg) {
			switch(msg.what){
			case SEARCH_AROUND_BUS:
				Message dmsg=Message.obtain();
				dmsg.what=SEARCH_AROUND_BUS;
				try {
					ArrayList<AroundBusStation> aroundBusStations=BeanStore.busQuery.queryAroundBus((AroundBusQueryParams)msg.obj);
					dmsg.arg1=0;
					dmsg.obj=aroundBusStations;
				} catch (HttpException e) {
					dmsg.arg1=1;
					dmsg.obj=TipStrings.netError;
				} catch (JSONException e) {
					dmsg.arg1=1;
					dmsg.obj=TipStrings.parseError;
				} catch (EngineException e) {
					dmsg.arg1=1;
					dmsg.obj=e.getError().getMsg();
				}
				drawHandler.sendMessage(dmsg);
				break;
			default:
				break;
			}
			// Passes the message on to Handler's own handling after the switch.
			super.handleMessage(msg);
		}
		
	}

}
