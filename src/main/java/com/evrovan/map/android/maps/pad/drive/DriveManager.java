/*
 * Runs a car-route search and shows its result in the left and bottom info panels and on the map.
 * A query is built from two endpoints and a tactic, then posted to DownHandler on the
 * "DriveSearch" worker looper, which calls the route service and posts the outcome to DrawHandler
 * on the main looper. On success a separate thread checks whether both ends lie in the same
 * bus-supporting city, and only then are the panels and map features built. Most UI methods read
 * driveResult.driveScheme, so they need a received scheme. Taxi fares take the same two-handler
 * path, and the detail panes are cached per result.
 */
package com.evrovan.map.android.maps.pad.drive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.ResultType;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.android.ui.StateButton;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.drive.DriveQueryParams;
import com.evrovan.map.mobile.drive.TaxiQueryParams;
import com.evrovan.map.mobile.drive.domain.DriveScheme;
import com.evrovan.map.mobile.drive.domain.DriveSchemeResult;
import com.evrovan.map.mobile.drive.domain.DriveSegment;
import com.evrovan.map.mobile.drive.domain.DriveStep;
import com.evrovan.map.mobile.drive.domain.DriveTag;
import com.evrovan.map.mobile.drive.domain.TaxiDetail;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;

public class DriveManager {
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_FINALLY = 2;
	public static final int RESULT_INTERIM = 1;
	/**
	 * Tactic codes are sent in params.tactic and persisted through DriveQueryState; selectTatic
	 * maps each one to one of the three policy buttons.
	 */
	public static final int TACTIC_MIN_DISTANCE = 0;//最短距离
	public static final int TACTIC_MIN_TIME = 1;//最短时间
	public static final int TACTIC_NO_HIGHWAY = 2;//不走高速
	/**
	 * Message 'what' codes shared by both handlers. The reply reuses the request's code, so
	 * DrawHandler dispatches by request type.
	 */
	public static final int SEARCH_DRIVE = 18;
	public static final int SEARCH_TAXI_DETAIL = 1;
	
	public MainActivity activity;
	public MapLayout mapLayout;
	private MainTitleBar titleBar;
	private MapView mapView;
	private InfoFrame infoFrame;
	private InputView inputView;
	/**
	 * downHandler runs on the worker looper and drawHandler on the main looper, so network calls
	 * stay off the UI thread and view updates stay on it.
	 */
	public DownHandler downHandler;
	public DrawHandler drawHandler;
	/**
	 * Map features added by drawMap are recorded here so clearMapFeatures can remove them later.
	 */
	private ArrayList<LineFeature> mapLines;
	private ArrayList<PointFeature> mapPoints;
	
	/**
	 * Written only on the main thread by checkBusEnable's handler, before showDriveResult runs;
	 * setInfoFrame reads it to choose the road menu type.
	 */
	private boolean enableBus;
	/**
	 * These three buttons are recreated on every setInfoFrame call; selectTatic marks exactly one
	 * of them when the tactic is known.
	 */
	private StateButton minTimeBtn;
	private StateButton minDistanceBtn;
	private StateButton noHighWayBtn;
	/**
	 * Reassigned by the taxi section when both prices are present, so it holds the last
	 * detail-button frame built.
	 */
	private FrameLayout detailBtnLayout;
	/**
	 * The price buttons are assigned only when a toll total exists, and the taxi buttons only when
	 * a taxi price exists.
	 */
	private Button priceDetailHideBtn;
	private Button priceDetailShowBtn;
	private Button taxiDetailHideBtn;
	private Button taxiDetailShowBtn;
	private FrameLayout priceDetailPan;
	/**
	 * Cached detail panes; null means the next open builds (price) or queries (taxi) afresh.
	 */
	private PriceDetailView priceDetailView;
	private TextDetailView textDetailView;
	/**
	 * One item per displayed step, with substeps flattened, rebuilt on each setInfoFrame call.
	 */
	private ArrayList<DriveItemView> driveItems;
	
	public DriveQueryParams params;
	public DriveSchemeResult driveResult;//查询结果
	/**
	 * The step currently highlighted; null means the whole-route overview.
	 */
	public DriveStep driveStep;
	/**
	 * The tactic of the last issued query; selectTatic compares against it so that pressing the
	 * active tactic does not query again.
	 */
	private int currentTactic = TACTIC_MIN_TIME;
	 
	public DriveManager(MapLayout mapLayout){
		// The constructor pulls the shared views from mapLayout, so mapLayout must already have
		// built its title bar, map, info frame and input view.
		params = null;
		driveResult = null;
		driveStep = null;
		priceDetailView = null;
		textDetailView = null;
		driveItems = new ArrayList<DriveItemView>();
		
		this.mapLayout = mapLayout;
		activity = mapLayout.activity;
		titleBar = mapLayout.getTitleBar();
		mapView = mapLayout.getMapView();
		infoFrame = mapLayout.getInfoFrame();
		inputView = mapLayout.getInputView();
		
		mapLines = new ArrayList<LineFeature>();
		mapPoints = new ArrayList<PointFeature>();
		drawHandler = new DrawHandler(Looper.getMainLooper());
		// The worker is fetched by name and only its looper is used, so every drive and taxi
		// request runs one at a time on that thread.
		DownWorker worker = DownWorker.getInstance("DriveSearch");
		downHandler = new DownHandler(worker.getLooper(),drawHandler);
	}
	
	//开始自驾查询
	public void queryDrive() {
		// Endpoints come from the input view. The log is sent right after the search message is
		// posted, without waiting for the result.
		TipsPoi startPoi = inputView.getDriveStart();
		TipsPoi endPoi = inputView.getDriveEnd();
		queryDrive(startPoi.getSearchType(), startPoi.getSearchDesc(),startPoi.getSearchName(), 
				endPoi.getSearchType(), endPoi.getSearchDesc(),endPoi.getSearchName());

		//发送log
		HashMap<String, String> log = new HashMap<String, String>();
		log.put("event", "clickDriveSearch");
		log.put("start", startPoi.name);
		log.put("end", endPoi.name);
		BeanStore.sendLog(log);
	}
	//指定起终点自驾查询
    public void queryDrive(String sType, String sDesc, String sName, String eType, String eDesc, String eName) {
		// Uses the persisted tactic, so a fresh search repeats the user's last choice.
		int tactic = DriveQueryState.instance(BeanStore.storeService).getTactic();
		queryDrive(sType, sDesc, sName, eType, eDesc, eName, tactic);
    }
    //指定起终点和策略进行自驾查询
	public void queryDrive(String sType, String sDesc, String sName, String eType, String eDesc, String eName, int tactic){
		// A new params object per query keeps the object carried by an earlier, still-queued
		// message unchanged.
		params = new DriveQueryParams();
		params.startType=sType;
		params.startDesc=sDesc;
		params.startName=sName;
		params.endType=eType;
		params.endDesc=eDesc;
		params.endName=eName;
		params.tactic=tactic;
		// The current map bound and zoom level travel with the query.
		params.bound=mapView.getBound();
		params.level=mapView.getLevel();
		
		// The tactic is recorded and persisted before any result arrives, so later searches and
		// selectTatic see it immediately.
		currentTactic = tactic;
		DriveQueryState queryState = DriveQueryState.instance(BeanStore.storeService);
		queryState.setTactic(tactic);
		queryState.persist(BeanStore.storeService);

		// The progress indicator is cleared by DrawHandler after every SEARCH_DRIVE reply, whether
		// it succeeded or failed.
		titleBar.showProcess(true);
		Message msg = Message.obtain();
		msg.what = SEARCH_DRIVE;//开车搜索
		msg.obj = params;
		downHandler.sendMessage(msg);//在downHandler线程中执行搜索
	}
	/**
	 * Swaps start and end in the input view, then re-queries from those swapped endpoints with the
	 * persisted tactic.
	 */
	public void searhBackDrive(){
		inputView.driveExchange();
		queryDrive();
	}
	/**
	 * Returns to the whole-route view by clearing the selected step, removing the highlight line
	 * and zooming to the scheme bound.
	 */
	public void driveStartSelect(){
		driveStep = null;
		if(mapLayout.highlightLineFea!=null)mapView.removeLine(mapLayout.highlightLineFea);
		mapView.zoomToBound(ParseTools.parseBound(driveResult.driveScheme.bound));
	}
	//选中某一段路进行高亮
	public void driveStepSelect(DriveStep step, boolean shouldZoom){
		// When shouldZoom is set and the level fitting the step's bound equals the current level,
		// the map only pans to the bound centre. For example, bound (100,200)-(300,400) pans to
		// (200,300); otherwise the map zooms to the bound.
		driveStep = step;
		DriveScheme driveScheme = driveResult.driveScheme;
		if(mapLayout.highlightLineFea!=null)mapView.removeLine(mapLayout.highlightLineFea);
		if (shouldZoom) {
			Bound bound = ParseTools.parseBound(driveScheme.getStepBound(step));
			byte level = mapView.getLevelByBound(bound);
			if (level == mapView.getLevel()) {
				mapView.moveTo((bound.getMinX() + bound.getMaxX()) / 2, (bound.getMinY() + bound.getMaxY()) / 2);
			} else {
				mapView.zoomToBound(bound);
			}
		}
		// The highlight feature is stored on mapLayout so the next selection, or driveStartSelect,
		// can remove it first.
		mapLayout.highlightLineFea = mapLayout.addLine("highlight_line", driveScheme.getStepPoints(step), driveScheme.getStepLevels(step), true);
	}
	//判断此次路线的起终点是否在同一个支持公交的城市
	private void checkBusEnable(){
		// The place lookups run on their own thread. The handler is a field initializer, so it is
		// built on the calling thread but bound to the main looper, and handleMessage therefore
		// runs on the UI thread. If a JSONException is thrown, bus is treated as unsupported and
		// the result panel is still shown for this query.
		new Thread(){
			// handleMessage reads arg1 as the bus flag; sendEmptyMessage(0) leaves arg1 at 0,
			// which is read as false.
			private Handler handler = new Handler(Looper.getMainLooper()){ 
        		@Override
        		public void handleMessage(Message msg) {
        			enableBus = msg.arg1 == 1;
        			// enableBus is assigned before showDriveResult because setInfoFrame reads it.
        			// The route is zoomed in full, then the info frame is shown.
        			showDriveResult(true);
        			mapLayout.currentType = ResultType.driveResult;
        			infoFrame.show(0, false);
        			mapLayout.checkShowInfoFrame(false);
        		}
			};
	
			@Override
			public void run(){
				try {
					// This local shadows the field; the field itself is written only in the
					// main-thread handler.
					boolean enableBus = false;
					// Each endpoint becomes a 1-unit box for the place lookup. For example, a
					// start at (500,800) gives the bound (500,800,501,801).
					Bound startBound = new Bound(
							driveResult.driveScheme.start.geo.getX(),
							driveResult.driveScheme.start.geo.getY(),
							driveResult.driveScheme.start.geo.getX() + 1,
							driveResult.driveScheme.start.geo.getY() + 1);
					Bound endBound = new Bound(
							driveResult.driveScheme.end.geo.getX(),
							driveResult.driveScheme.end.geo.getY(),
							driveResult.driveScheme.end.geo.getX() + 1,
							driveResult.driveScheme.end.geo.getY() + 1);
					String sPlace = BeanStore.mapQuery.getPlace(startBound);
					String ePlace = BeanStore.mapQuery.getPlace(endBound);
					// Bus stays false unless both lookups return text, both parse, the two names
					// are equal and the start place is a City; only then is the city's bus support
					// queried.
					if (sPlace != null && ePlace != null) {
						Place startPlace = ParseTools.parsePlace(sPlace);
						Place endPlace = ParseTools.parsePlace(ePlace);
						if (startPlace != null && endPlace != null) {
							if (startPlace.getName().equals(endPlace.getName())) {
								if(startPlace instanceof City){
									enableBus = BeanStore.mapQuery.isSupportBus(startPlace.getName());
								}
							}
	                    }
	                }
					Message msg = Message.obtain();
					msg.arg1 = enableBus?1:0;
					handler.sendMessage(msg);
	            } catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
	            } 
			}
		}.start();
	}
	//自驾路线显示处理（按钮处理和地图绘制）
	public void showDriveResult(boolean shouldZoom){
		// Zooming is optional, but the panels are always built before the map features are drawn.
		if(shouldZoom)	mapView.zoomToBound(ParseTools.parseBound(driveResult.driveScheme.bound));

		setInfoFrame(mapLayout.getContext());
		drawMap();
	}
	//自驾路线的按钮处理函数（左边的页面）
	private void setInfoFrame(Context context){
		// Rebuilds the whole left panel on each call: tactic buttons, a distance and time title, a
		// price row when any price exists, then the step list. It also replaces the bottom panel.
		final DriveScheme driveScheme = driveResult.driveScheme;
		infoFrame.setCurrentType(18);
		ButtonStyle style = new ButtonStyle(context);
		//左侧边栏内容布局
		LinearLayout container1 = new LinearLayout(context);
		container1.setOrientation(LinearLayout.VERTICAL);

		//policy
		FrameLayout policyPan = new FrameLayout(context);
		container1.addView(policyPan);
		//maxCount is 3
		LinearLayout policyContainer = new LinearLayout(context);
		policyContainer.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 6), 0, ViewUtils.getPixel(context, 6));
		policyPan.addView(policyContainer);
		// Each StateButton gets a normal and a pressed image; the selected state is set by
		// selectTatic at the end of this method.
		minTimeBtn = new StateButton(context, new Integer[]{R.drawable.drive_mintime, R.drawable.drive_mintime_pressed});
		policyContainer.addView(minTimeBtn);
		// Each tactic listener logs the change, calls mapLayout.appClicked(null), then switches
		// tactic with a re-query.
		minTimeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//发送log
				HashMap<String, String> log = new HashMap<String, String>();
				log.put("event", "driveChangeTactic");
				log.put("type", "minTime");
				BeanStore.sendLog(log);
				
				mapLayout.appClicked(null);
				selectTatic(TACTIC_MIN_TIME,true);
			}
		});
		minDistanceBtn = new StateButton(context, new Integer[]{R.drawable.drive_mindistance, R.drawable.drive_mindistance_pressed});
		policyContainer.addView(minDistanceBtn);
		minDistanceBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//发送log
				HashMap<String, String> log = new HashMap<String, String>();
				log.put("event", "driveChangeTactic");
				log.put("type", "minDistance");
				BeanStore.sendLog(log);
				
				mapLayout.appClicked(null);
				selectTatic(TACTIC_MIN_DISTANCE,true);
			}
		});
		noHighWayBtn = new StateButton(context, new Integer[]{R.drawable.drive_nohighway, R.drawable.drive_nohighway_pressed});
		policyContainer.addView(noHighWayBtn);
		noHighWayBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//发送log
				HashMap<String, String> log = new HashMap<String, String>();
				log.put("event", "driveChangeTactic");
				log.put("type", "noHighWay");
				BeanStore.sendLog(log);
				
				mapLayout.appClicked(null);
				selectTatic(TACTIC_NO_HIGHWAY,true);
			}
		});

		//分割线
		addSpaceLine(container1);

		//距离和用时
		FrameLayout titlePan = new FrameLayout(context);
		container1.addView(titlePan);
		// Tapping the distance and time title returns to the whole-route overview.
		titlePan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mapLayout.appClicked(null);
				selectDriveStart();
			}
		});
		//路线详细
		TextView topTitle1 = new TextView(context);
		topTitle1.setText(ParseTools.parseLength(driveScheme.distance) + "," + driveScheme.time);
		topTitle1.setTextColor(Color.BLACK);
		topTitle1.setTextSize(18);
		topTitle1.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 5), 0, ViewUtils.getPixel(context, 5));
		
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW, LinearLayout.LayoutParams.WRAP_CONTENT);	
		titlePan.addView(topTitle1, l);

		//分割线
		addSpaceLine(container1);

		//费用
		float totalPrice = parseTotalPrice(driveScheme);
		if (totalPrice != 0 || driveScheme.price!=0) {
			LinearLayout priceLayout = new LinearLayout(context);
			priceLayout.setGravity(Gravity.CENTER_VERTICAL);
			priceLayout.setPadding(0, ViewUtils.getPixel(context, 4), 0, ViewUtils.getPixel(context, 4));
			container1.addView(priceLayout);

			//费用部分
			if (totalPrice != 0) {
				TextView priceTxt = new TextView(context);
				// Math.round on a float rounds halves up, so 12.5 is shown as 13.
				priceTxt.setText("费用" + Math.round(totalPrice) + "元");
				priceTxt.setTextColor(Color.argb(255, 70, 70, 70));
				priceTxt.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 5), 0, ViewUtils.getPixel(context, 5));
				priceLayout.addView(priceTxt);

				detailBtnLayout = new FrameLayout(context);
				detailBtnLayout.setPadding(ViewUtils.getPixel(context, 3), 0, 0, 0);
				priceLayout.addView(detailBtnLayout);

				priceDetailShowBtn = new Button(context);
				priceDetailShowBtn.setBackgroundDrawable(style.setbg(new Integer[]{R.drawable.price_detail_show,R.drawable.price_detail_show,R.drawable.price_detail_show}));
				FrameLayout.LayoutParams f = new FrameLayout.LayoutParams(ViewUtils.getPixel(context, 28), ViewUtils.getPixel(context, 28));						
				detailBtnLayout.addView(priceDetailShowBtn, f);

				priceDetailHideBtn = new Button(context);
				priceDetailHideBtn.setBackgroundDrawable(style.setbg(new Integer[]{R.drawable.price_detail_hide,R.drawable.price_detail_hide,R.drawable.price_detail_hide}));
				priceDetailHideBtn.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams f1 = new FrameLayout.LayoutParams(ViewUtils.getPixel(context, 28), ViewUtils.getPixel(context, 28));						
				detailBtnLayout.addView(priceDetailHideBtn, f1);

				priceDetailShowBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						//发送log
						HashMap<String, String> log = new HashMap<String, String>();
						log.put("event", "driveResultShowPrice");
						BeanStore.sendLog(log);
						
						mapLayout.appClicked(null);
						showPriceDetial();
					}
				});
				priceDetailHideBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						//发送log
						HashMap<String, String> log = new HashMap<String, String>();
						log.put("event", "driveResultHidePrice");
						BeanStore.sendLog(log);
						
						mapLayout.appClicked(null);
						hidePriceDetial();
					}
				});
			}

			//分割
			if (totalPrice != 0 && driveScheme.price != 0) {
				View p = new View(context);
				LinearLayout.LayoutParams h = new LinearLayout.LayoutParams(ViewUtils.getPixel(context, 10), ViewUtils.getPixel(context, 10));						
				priceLayout.addView(p, h);
			}

			//打车费部分
			if (driveScheme.price != 0) {
				TextView taxiTxt = new TextView(context);
				taxiTxt.setText("打车" + Math.round(driveScheme.price) +"元");
				taxiTxt.setTextColor(Color.argb(255, 70, 70, 70));
				taxiTxt.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 5), 0, ViewUtils.getPixel(context, 5));
				priceLayout.addView(taxiTxt);

				detailBtnLayout = new FrameLayout(context);
				detailBtnLayout.setPadding(ViewUtils.getPixel(context, 3), 0, 0, 0);
				priceLayout.addView(detailBtnLayout);

				taxiDetailShowBtn = new Button(context);
				taxiDetailShowBtn.setBackgroundDrawable(style.setbg(new Integer[]{R.drawable.price_detail_show,R.drawable.price_detail_show,R.drawable.price_detail_show}));
				FrameLayout.LayoutParams f2 = new FrameLayout.LayoutParams(ViewUtils.getPixel(context, 28), ViewUtils.getPixel(context, 28));						
				detailBtnLayout.addView(taxiDetailShowBtn, f2);

				taxiDetailHideBtn = new Button(context);
				taxiDetailHideBtn.setBackgroundDrawable(style.setbg(new Integer[]{R.drawable.price_detail_hide,R.drawable.price_detail_hide,R.drawable.price_detail_hide}));
				taxiDetailHideBtn.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams f3 = new FrameLayout.LayoutParams(ViewUtils.getPixel(context, 28), ViewUtils.getPixel(context, 28));						
				detailBtnLayout.addView(taxiDetailHideBtn, f3);

				taxiDetailShowBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						//发送log
						HashMap<String, String> log = new HashMap<String, String>();
						log.put("event", "driveResultShowTaxi");
						BeanStore.sendLog(log);
						
						mapLayout.appClicked(null);
						showTaxiDetial();
					}
				});
				taxiDetailHideBtn.setOnClickListener(new View.OnClickListener(){	
					public void onClick(View v) {
						//发送log
						HashMap<String, String> log = new HashMap<String, String>();
						log.put("event", "driveResultHideTaxi");
						BeanStore.sendLog(log);
						
						mapLayout.appClicked(null);
						hideTaxiDetial();
					}
				});
			}

			// The detail pane is created only inside this block, and the show methods that use it
			// are reachable only from buttons built here.
			priceDetailPan = new FrameLayout(context);
			container1.addView(priceDetailPan);
		}
		//分割线
		addSpaceLine(container1);
		//导航详细
		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW, LinearLayout.LayoutParams.WRAP_CONTENT);	
		// A step with substeps contributes only its substeps; others contribute themselves. Steps
		// A (two substeps) and B (none) give three items.
		driveItems.clear();
		for(int i=0; i<driveScheme.steps.size(); i++){
			DriveStep step = driveScheme.steps.get(i);
			if (step.steps != null && step.steps.size() > 0) {
				for (int j=0; j < step.steps.size(); j++) {
					DriveStep substep = step.steps.get(j);
					DriveItemView item = new DriveItemView(this, substep);
					container1.addView(item, l2);
					driveItems.add(item);
				}
			} else {
				DriveItemView item = new DriveItemView(this, step);
				container1.addView(item, l2);
				driveItems.add(item);
			}
		}

		//设置左侧边栏
		infoFrame.leftFrame.setTitle("驾车路线");
		infoFrame.leftFrame.setContent(container1);
		// Node updating is enabled only when both start and end carry a non-empty uid.
		if((driveScheme.start.uid == null || driveScheme.start.uid.equals(""))||((driveScheme.end.uid == null || driveScheme.end.uid.equals(""))))infoFrame.leftFrame.enableUpdateNode(false);
		else infoFrame.leftFrame.enableUpdateNode(true);

		// Line updating is enabled when either input endpoint has a geo and is named
		// TipStrings.gpsDes.
		if((inputView.driveStartPoi.geo!=null && inputView.driveStartPoi.name.equals(TipStrings.gpsDes)) 
				|| (inputView.driveEndPoi.geo!=null && inputView.driveEndPoi.name.equals(TipStrings.gpsDes)))infoFrame.leftFrame.enableUpdateLine(true);
		else infoFrame.leftFrame.enableUpdateLine(false);
		// Menu type 1 is used when bus is available, 2 otherwise.
		infoFrame.leftFrame.roadMenu.setMenuType(enableBus ? 1 : 2);

		// Passing false only marks the current tactic's button; it never queries.
		selectTatic(currentTactic, false);
		// This drops the taxi and toll details cached for the previous result, so the next taxi
		// click queries again and the next toll click shows this result's stations.
		textDetailView = null;
		priceDetailView = null;


		//底部边栏内容布局
		LinearLayout container2 = new LinearLayout(context);
		// This bottom panel holds the same title and distance text that selectDriveStart builds.
		container2.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(context);
		title.setText(driveScheme.start.caption+"到"+driveScheme.end.caption+"的自驾线路");
		title.setTextColor(Color.BLACK);
		container2.addView(title);

		TextView content = new TextView(context);
		content.setText(ParseTools.parseLength(driveScheme.distance) + "," + driveScheme.time);
		content.setTextColor(Color.BLACK);
		container2.addView(content);

		infoFrame.bottomFrame.setType(9);
		infoFrame.bottomFrame.setContent(container2);
	}
	/**
	 * Adds the price of every tag with type 6. For a step with substeps, only the substeps' tags
	 * count, not the step's own. Substep tags priced 5 and 10 give 15. Null tag lists are skipped,
	 * and a scheme with none returns 0.
	 */
	public float parseTotalPrice(DriveScheme driveScheme){
		float totalPrice = 0;
		for(DriveStep step : driveScheme.steps){
			if(step.steps!=null&&step.steps.size()>0){
				for(DriveStep substep : step.steps){
					if(substep.tags!=null){
						for(DriveTag tag : substep.tags){
							if(tag.type==6){
								totalPrice += tag.price;
							}
						}
					}
				}
			}else{
				if(step.tags!=null){
					for(DriveTag tag : step.tags){
						if(tag.type==6){
							totalPrice += tag.price;
						}
					}
				}
			}
		}
		return totalPrice;
	}
	private void addSpaceLine(LinearLayout container1){
		// A 1-pixel-high line spanning the content width.
		View lineImg = new View(mapLayout.getContext());
		lineImg.setBackgroundResource(R.drawable.line1);
		LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW, 1);
		container1.addView(lineImg, l1);
	}
	private void selectTatic(int tactic, boolean shouldQuery){
		// Clears all three buttons, then selects the matching one; an unknown code leaves none
		// selected. A re-query takes its endpoints from the shown scheme rather than the input
		// view, so the route's ends stay the same.
		DriveScheme driveScheme = driveResult.driveScheme;

		minTimeBtn.setSelected(false);
		minDistanceBtn.setSelected(false);
		noHighWayBtn.setSelected(false);
		switch(tactic){
		case TACTIC_MIN_TIME:
			minTimeBtn.setSelected(true);
			break;
		case TACTIC_MIN_DISTANCE:
			minDistanceBtn.setSelected(true);
			break;
		case TACTIC_NO_HIGHWAY:
			noHighWayBtn.setSelected(true);
			break;
		default:
			break;
		}
		if(currentTactic!=tactic&&shouldQuery)queryDrive(driveScheme.start.getSearchType(), driveScheme.start.getSearchDesc(),driveScheme.start.getSearchName(),
				driveScheme.end.getSearchType(), driveScheme.end.getSearchDesc(),driveScheme.end.getSearchName(), tactic);
	}
	private void showPriceDetial(){
		// The pane holds one detail at a time, so it is cleared and the taxi buttons are reset to
		// their show state.
		priceDetailPan.removeAllViews();
		if(taxiDetailShowBtn!=null&&taxiDetailHideBtn!=null){
			taxiDetailShowBtn.setVisibility(View.VISIBLE);
			taxiDetailHideBtn.setVisibility(View.INVISIBLE);
		}
		// The price detail view is built once per result and reused on later opens.
		if(priceDetailView==null)priceDetailView = new PriceDetailView(mapLayout.getContext(), driveResult.driveScheme, infoFrame.leftFrame.contentW);
		priceDetailPan.addView(priceDetailView);
		showPriceDownAnimation();
		priceDetailShowBtn.setVisibility(View.INVISIBLE);
		priceDetailHideBtn.setVisibility(View.VISIBLE);
	}
	private void hidePriceDetial(){
		// The up animation removes the view from the pane when it ends; the cached view is kept
		// for reuse.
		showPriceUpAnimation();
		priceDetailShowBtn.setVisibility(View.VISIBLE);
		priceDetailHideBtn.setVisibility(View.INVISIBLE);
	}

	private void showTaxiDetial() {
		// Clears the pane and resets the price buttons, mirroring showPriceDetial.
		priceDetailPan.removeAllViews();
		if (priceDetailShowBtn != null && priceDetailHideBtn != null) {
			priceDetailShowBtn.setVisibility(View.VISIBLE);
			priceDetailHideBtn.setVisibility(View.INVISIBLE);
		}
		// Without a cached view, a fare request is posted and DrawHandler adds the view when the
		// reply arrives.
		if (textDetailView == null) {
			titleBar.showProcess(true);
			TaxiQueryParams params = new TaxiQueryParams();
			params.city = driveResult.driveScheme.start.city;
			// The distance is divided by 1000.0, so 12500 becomes 12.5.
			params.distance = driveResult.driveScheme.distance / 1000.0;
			Message msg = Message.obtain();
			msg.what = SEARCH_TAXI_DETAIL;//打车费用
			msg.obj = params;
			downHandler.sendMessage(msg);
		} else {
			priceDetailPan.addView(textDetailView);
			showTaxiDownAnimation();
		}

		// The buttons switch to hide while a request may still be pending; DrawHandler switches
		// them back if it fails.
		taxiDetailShowBtn.setVisibility(View.INVISIBLE);
		taxiDetailHideBtn.setVisibility(View.VISIBLE);
	}

	private void hideTaxiDetial(){
		// showTaxiUpAnimation returns early when no taxi view is cached, but the buttons are still
		// reset.
		showTaxiUpAnimation();
		taxiDetailShowBtn.setVisibility(View.VISIBLE);
		taxiDetailHideBtn.setVisibility(View.INVISIBLE);
	}

	//选中自驾起点
	public void selectDriveStart(){
		// Shows the overview text in the bottom panel, deselects every step item, clears the
		// highlight, zooms to the route and hides the left menu.
		final DriveScheme driveScheme = driveResult.driveScheme;

		LinearLayout container2 = new LinearLayout(getContext());
		container2.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getContext());
		title.setText(driveScheme.start.caption+"到"+driveScheme.end.caption+"的自驾线路");
		title.setTextColor(Color.BLACK);
		container2.addView(title);

		TextView content = new TextView(getContext());
		content.setText(ParseTools.parseLength(driveScheme.distance) + "," + driveScheme.time);
		content.setTextColor(Color.BLACK);
		container2.addView(content);

		infoFrame.bottomFrame.setType(9);
		infoFrame.bottomFrame.setContent(container2);
        for(int i=0; i<driveItems.size();i++){
                driveItems.get(i).setSelect(false);
        }
        driveStartSelect();
        infoFrame.leftFrame.hideMenu();
	}
	//选中某一段路
	public void selectDriveStep(DriveStep step, boolean shouldZoom){
		final DriveScheme driveScheme = driveResult.driveScheme;
		
		TextView content = new TextView(getContext());
		// Spaces are padded around commas, slashes and every digit run. For idx 0 and desc
		// "行驶500米,右转", the commas pass gives "1、行驶500米 , 右转" and the digit pass gives " 1 、行驶 500
		// 米 , 右转".
		String txt = (step.idx+1)+"、"+step.desc;
		txt = txt.replaceAll("([,，/])", " $1 ");
		txt = txt.replaceAll("(\\d+)", " $1 ");
		// The text is wrapped by ParseTools.parseTextByLen using a 14dp size and twice the bottom
		// content width minus 80dp.
		content.setText(ParseTools.parseTextByLen(txt, ViewUtils.getPixel(getContext(), 14), 
				infoFrame.bottomFrame.contentWidth*2-ViewUtils.getPixel(getContext(), 40)*2));
		content.setTextColor(Color.BLACK);
		content.setWidth(infoFrame.bottomFrame.contentWidth);
		infoFrame.bottomFrame.setContent(content);
		if(driveScheme.isEnd(step))infoFrame.bottomFrame.setType(11);
		else infoFrame.bottomFrame.setType(10);
		// Items are matched by step id, because they may hold substeps rather than top-level
		// steps.
		for(int i=0; i<driveItems.size(); i++){
			DriveItemView item = driveItems.get(i);
			if(item.step.id.equals(step.id))item.setSelect(true);
			else item.setSelect(false);
		}
		driveStepSelect(step, shouldZoom);
		infoFrame.leftFrame.hideMenu();
	}
	//加载自驾路线到地图中
	private void drawMap(){
		// Existing draw features are removed first. Each marker is offset by minus half its width
		// and minus its full height, so a 40x60 image gets (-20,-60).
		final DriveScheme driveScheme = driveResult.driveScheme;
		mapLayout.removeDrawFeatures();
		
		Point pointGeo = new Point(driveScheme.start.geo.getX(),driveScheme.start.geo.getY(),0.0f,null);
		Drawable normalImg = activity.getResources().getDrawable(R.drawable.start_li);
		Drawable selectImg = activity.getResources().getDrawable(R.drawable.start_li);
		Drawable pressImg = activity.getResources().getDrawable(R.drawable.start_li);
		StateListDrawable styles = Style.createPointStyle(normalImg, selectImg, pressImg);
		final PointFeature pointStart = mapLayout.addPoint("drive_start", pointGeo,
				styles, -normalImg.getIntrinsicWidth()/2, -normalImg.getIntrinsicHeight());
		mapPoints.add(pointStart);

		pointGeo = new Point(driveScheme.end.geo.getX(),driveScheme.end.geo.getY(),0.0f,null);
		normalImg = activity.getResources().getDrawable(R.drawable.end_li);
		selectImg = activity.getResources().getDrawable(R.drawable.end_li);
		pressImg = activity.getResources().getDrawable(R.drawable.end_li);
		styles = Style.createPointStyle(normalImg, selectImg, pressImg);
		final PointFeature pointEnd = mapLayout.addPoint("drive_end", pointGeo, 
				styles, -normalImg.getIntrinsicWidth()/2, -normalImg.getIntrinsicHeight());
		mapPoints.add(pointEnd);

		for(int j=0; j<driveScheme.route.segments.size(); j++){
			DriveSegment seg = driveScheme.route.segments.get(j);
			// Each route segment becomes its own line, named with its segment id, and is recorded
			// for clearMapFeatures.
			LineFeature lineFea = mapLayout.addLine("drive_seg_" + seg.id, seg.feature.pointsTxt, seg.feature.pointsLevels, false);
			mapLines.add(lineFea);
		}

		pointStart.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// driveResult is read again when the marker is clicked, instead of using the
				// scheme captured at draw time.
				final DriveScheme driveScheme = driveResult.driveScheme;
				mapLayout.appClicked(null);
				mapLayout.popCtrl.showMinPop(driveScheme.start.geo, driveScheme.start.caption);
				//发送log
				mapLayout.logClickPointFeature("driveStartFtClick", null,driveScheme.start.caption, driveScheme.start.uid);
			}
		});
		pointEnd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final DriveScheme driveScheme = driveResult.driveScheme;
				mapLayout.appClicked(null);
				mapLayout.popCtrl.showMinPop(driveScheme.end.geo, driveScheme.end.caption);
				//发送log
				mapLayout.logClickPointFeature("driveEndFtClick", null,driveScheme.end.caption, driveScheme.end.uid);
			}
		});
	}
	public void preClicked(){
		// Falls back to the overview when getPreStep returns null.
		DriveStep preStep = driveResult.driveScheme.getPreStep(driveStep);
		if(preStep!=null)selectDriveStep(preStep, true);
		else selectDriveStart();
	}
	public void nextClicked(){
		DriveScheme driveScheme = driveResult.driveScheme;
		// Does nothing when getNextStep returns null.
		DriveStep nextStep = driveScheme.getNextStep(driveStep);
		if(nextStep!=null)selectDriveStep(nextStep, true);
	}
	
	/**
	 * Each request is answered by one message with the same 'what'. arg1 is 0 with the result as
	 * obj, or 1 with error text as obj.
	 */
	public class DownHandler extends Handler {
		private DrawHandler drawHandler;
		public DownHandler(Looper looper, DrawHandler drawHandler) {
			super(looper);
			this.drawHandler = drawHandler;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_DRIVE:
				Message dmsg = Message.obtain();
				dmsg.what = SEARCH_DRIVE;
				try {
					DriveQueryParams params = (DriveQueryParams)msg.obj;
					DriveSchemeResult result = BeanStore.driveQuery.queryDrive(params);
					dmsg.arg1 = 0;
					dmsg.obj = result;
                } catch (HttpException e){
                	dmsg.arg1 = 1;
                	dmsg.obj = TipStrings.netError;
                }catch (JSONException | NullPointerException e){
                	dmsg.arg1 = 1;
                	dmsg.obj = TipStrings.parseError;
                }catch (EngineException e) {
                	dmsg.arg1 = 1;
                	dmsg.obj = e.getError().getMsg();
    			}
				drawHandler.sendMessage(dmsg);
				break;
			case SEARCH_TAXI_DETAIL:
				Message dmsg1 = Message.obtain();
				dmsg1.what = SEARCH_TAXI_DETAIL;
				try {
					TaxiQueryParams params = (TaxiQueryParams)msg.obj;
					TaxiDetail result = BeanStore.driveQuery.queryTaxiDetail(params);
					dmsg1.arg1 = 0;
					dmsg1.obj = result;
                } catch (HttpException e){
                	dmsg1.arg1 = 1;
                	dmsg1.obj = TipStrings.netError;
                }catch (JSONException | NullPointerException e){
                	dmsg1.arg1 = 1;
                	dmsg1.obj = TipStrings.parseError;
                }catch (EngineException e) {
                	dmsg1.arg1 = 1;
                	dmsg1.obj = e.getError().getMsg();
    			}
				drawHandler.sendMessage(dmsg1);
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * SEARCH_DRIVE success hands an interim result to mapLayout, or else starts checkBusEnable,
	 * which builds the panels later. When both are null, nothing is shown. On failure the info
	 * frame is hidden, the features are removed and the error is toasted.
	 */
	class DrawHandler extends Handler {
		public DrawHandler(Looper looper) {
            super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_DRIVE:
				if(msg.arg1 == 0){
					driveResult = (DriveSchemeResult)msg.obj;
					if(driveResult.interimResult != null){
						mapLayout.showInterimResult(driveResult.interimResult, 18);
					}else if(driveResult.driveScheme!=null){
						driveStep = null;
						checkBusEnable();
					}
				}else{
					infoFrame.setVisibility(View.INVISIBLE);
					mapLayout.removeDrawFeatures();
					Toast toast = Toast.makeText(activity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
					toast.show();
				}
				titleBar.showProcess(false);
				break;
				
			case SEARCH_TAXI_DETAIL:
				if(msg.arg1 == 0){
					TaxiDetail taxiResult = (TaxiDetail)msg.obj;
					// The new view is cached, so later opens reuse it until setInfoFrame clears
					// the cache.
					textDetailView = new TextDetailView(mapLayout.getContext(), taxiResult, infoFrame.leftFrame.contentW);
					priceDetailPan.addView(textDetailView);
					showTaxiDownAnimation();
				}else{
					// On failure the show button is restored, undoing the early switch made in
					// showTaxiDetial.
					taxiDetailShowBtn.setVisibility(View.VISIBLE);
					taxiDetailHideBtn.setVisibility(View.INVISIBLE);
					Toast toast = Toast.makeText(activity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
					toast.show();
				}
				titleBar.showProcess(false);
				break;
			}
		}
	}
	public Context getContext(){
		return mapLayout.getContext();
	}
	private void showPriceDownAnimation(){
		// Slides the view down from minus its height to its place over 300 ms.
		AnimationSet downAnimationSet = new AnimationSet(true);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		TranslateAnimation translate = new TranslateAnimation(0, 0, -priceDetailView.getH(), 0);
		translate.setDuration(300);
		translate.setInterpolator(interpolator);
		downAnimationSet.addAnimation(translate);
		priceDetailView.startAnimation(downAnimationSet);
	}
	public void showPriceUpAnimation(){
		// Slides the view up by its height, then removes it from the pane in onAnimationEnd.
		AnimationSet upAnimationSet = new AnimationSet(true);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -priceDetailView.getH());
		translate.setDuration(300);
		translate.setInterpolator(interpolator);
		upAnimationSet.addAnimation(translate);
		priceDetailView.startAnimation(upAnimationSet);
		upAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				priceDetailPan.removeView(priceDetailView);
			}
		});
	}
	private void showTaxiDownAnimation(){
		AnimationSet downAnimationSet = new AnimationSet(true);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		TranslateAnimation translate = new TranslateAnimation(0, 0, -textDetailView.getH(), 0);
		translate.setDuration(300);
		translate.setInterpolator(interpolator);
		downAnimationSet.addAnimation(translate);
		textDetailView.startAnimation(downAnimationSet);
	}
	public void showTaxiUpAnimation(){
		// Nothing is animated while no taxi view is cached, for example when a request is pending
		// or has failed.
		if (textDetailView == null) return;
		AnimationSet upAnimationSet = new AnimationSet(true);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -textDetailView.getH());
		translate.setDuration(300);
		translate.setInterpolator(interpolator);
		upAnimationSet.addAnimation(translate);
		textDetailView.startAnimation(upAnimationSet);
		upAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				priceDetailPan.removeView(textDetailView);
			}
		});
	}
	public void clearMapFeatures(){
		// Removes only the features drawMap recorded, then empties both lists; the highlight line
		// on mapLayout is not included.
		for(int i = 0; i < mapLines.size(); i ++){
			mapView.removeLine(mapLines.get(i));
		}
		for(int i = 0; i < mapPoints.size(); i ++){
			mapView.removePoint(mapPoints.get(i));
		}
		mapLines.clear();
		mapPoints.clear();
	}
}
