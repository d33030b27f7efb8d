/*
 * Runs a bus transfer search and shows the resulting plan on the map and in the info panels. A
 * query is built from the two endpoints, persisted with its tactic, and sent on
 * BeanStore.executor. Results come back through drawHandler on the main looper. A "MIDDLE" scheme
 * shows interim candidates, while a "FINAL" scheme starts a second background detail query whose
 * success calls showBusResult. That method calls setInfoFrame first, which stores busItem and
 * busDetail; the later zoom and step methods read both. transferResult, transferRequest,
 * currentTactic and the tracked map features are shared by the query path, the handler and the UI
 * callbacks.
 */
package com.evrovan.map.android.maps.pad.bus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.evrovan.map.android.ui.StateButton;
import com.evrovan.map.mobile.bus.domain.BusScheme;
import com.evrovan.map.mobile.bus.domain.BusSchemeItem;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetail;
import com.evrovan.map.mobile.bus.domain.BusSchemeItemDetailTransfer;
import com.evrovan.map.mobile.bus.domain.BusTransferResult;
import com.evrovan.map.mobile.bus.domain.BusTransferSchemeRequest;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基本交通管理器
 *
 */
public class BusManager {
	public MapLayout mapLayout;
	public MainActivity activity;
	private MainTitleBar titleBar;
	private MapView mapView;
	private InfoFrame infoFrame;
	/**
	 * Created in setInfoFrame; selectTatic dereferences all three, so it must not run before the
	 * info frame has been built once.
	 */
	private StateButton minTimeBtn,minExchangeBtn,minWalkBtn;
	private InputView inputView;
	/**
	 * Every line and point this class draws is recorded here so that clearMapFeatures can remove
	 * exactly those features later.
	 */
	private ArrayList<LineFeature> mapLines;
	private ArrayList<PointFeature> mapPoints;
	/**
	 * One request object is reused for every query; fill overwrites its contents before each
	 * background run.
	 */
	public BusTransferSchemeRequest transferRequest;
	/**
	 * Replaced with a fresh object on the worker thread for each query, then read by drawHandler
	 * on the main thread once the message arrives.
	 */
	public BusTransferResult transferResult;
	public BusStopAndLineManager m_busStopAndLineManager;
	/**
	 * Copied from the schema when a detail query succeeds; setInfoFrame enables the update-node
	 * control only when both uids are non-null and non-empty.
	 */
	public String busQueryStartUid = null;
	public String busQueryEndUid = null;

	/**
	 * Set by setInfoFrame from the first scheme group; showBusResult and selectBusStart zoom to
	 * its bound, and selectBusStep indexes into its transfer list.
	 */
	public BusSchemeItemDetail busDetail = null;
	public BusSchemeItemDetailTransfer stepBusTransfor = null;//公交详细规划
	public BusSchemeItem busItem = null;
	
	/**
	 * Steps of the displayed plan, in order; busItems holds one view per step at the same
	 * positions.
	 */
	private List<BusSchemeItemDetailTransfer> busTransfor=new ArrayList<BusSchemeItemDetailTransfer>();
	private ArrayList<BusTransforView> busItems = new ArrayList<BusTransforView>();
	
	
	public BusManager(MapLayout mapLayout){
		this.mapLayout = mapLayout;

		this.activity = mapLayout.activity;
		this.titleBar = mapLayout.getTitleBar();
		this.mapView = mapLayout.getMapView();
		
		this.infoFrame = mapLayout.getInfoFrame();
		this.inputView = mapLayout.getInputView();
		
		mapLines = new ArrayList<LineFeature>();
		mapPoints = new ArrayList<PointFeature>();
		
		m_busStopAndLineManager = new BusStopAndLineManager(mapLayout);

		transferRequest = new BusTransferSchemeRequest();
	}
	/**
	 * 查询公交
	 */
	public void queryBus(){
		
		// Unlike the other overloads, this one takes its endpoints from the input view. It logs
		// the search, then copies each endpoint's name, coordinates if present, and uid only when
		// non-empty.
		TipsPoi startPoi = this.inputView.getBusStart();
		TipsPoi endPoi = this.inputView.getBusEnd();
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("event", "clickBusTransferSearch");
		map.put("start", startPoi.name);
		map.put("end", endPoi.name);
		BeanStore.sendLog(map);
		
		PoiForBusTransfer start = new PoiForBusTransfer();
		start.name = this.inputView.getBusStart().name;
		if(startPoi.geo!=null){
			start.x = startPoi.geo.getX();
			start.y = startPoi.geo.getY();
		}
		if(startPoi.uid!=null&&!startPoi.uid.equals("")){
			start.uid = startPoi.uid;
		}
		
		PoiForBusTransfer end = new PoiForBusTransfer();
		end.name = this.inputView.getBusEnd().name;
		if(endPoi.geo!=null){
			end.x = endPoi.geo.getX();
			end.y = endPoi.geo.getY();
		}
		if(endPoi.uid!=null&&!endPoi.uid.equals("")){
			end.uid = endPoi.uid;
		}
		
		// The search type of each endpoint decides which field the final overload turns into the
		// request string.
		queryBus(startPoi.getSearchType(), start, endPoi.getSearchType(), end);
	}
	/**
	 * 查询公交
	 * @param startType 起点类型 coord或uid等
	 * @param startDesc 起点描述 应为经纬度、地址描述或者uid
	 * @param endType 终点类型 coord或uid等
	 * @param endDesc 终点描述 应为经纬度、地址描述或者uid
	 */
	public void queryBus(String startType,String startDesc, String startName, 
			String endType,String endDesc,String endName){
		// Parses external endpoint descriptions. With "COORD" the text must be "x,y": a missing
		// comma throws ArrayIndexOutOfBoundsException, and non-numeric text throws
		// NumberFormatException. With "UID" the whole text is taken as the uid. Any other type
		// leaves only the name set.
		PoiForBusTransfer start = new PoiForBusTransfer();
		start.name = startName;
		if(startType.toUpperCase().equals("COORD")){
			String[] geos = startDesc.split(",");
			start.x = Double.parseDouble(geos[0]);
			start.y = Double.parseDouble(geos[1]);
		}
		if(startType.toUpperCase().equals("UID")){
			start.uid = startDesc;
		}
		
		PoiForBusTransfer end = new PoiForBusTransfer();
		end.name = endName;
		if(endType.toUpperCase().equals("COORD")){
			String[] geos = endDesc.split(",");
			end.x = Double.parseDouble(geos[0]);
			end.y = Double.parseDouble(geos[1]);
		}
		if(endType.toUpperCase().equals("UID")){
			end.uid = endDesc;
		}
		// The overload it reaches compares lower-case types.
		queryBus(startType.toLowerCase(), start, endType.toLowerCase(), end);
	}
	/**
	 * 查询公交
	 */
	public void queryBus(String startType,PoiForBusTransfer start,
			String endType,PoiForBusTransfer end){
		// Passes exactRote 1, the same mode selectTatic uses when it re-queries.
		queryBus(startType,start,endType,end,1);
	}
	/**
	 * 查询公交
	 * @param startType
	 * @param start
	 * @param endType
	 * @param end
	 * @param exactRote 查询模式
	 */
	public void queryBus(String startType,PoiForBusTransfer start,
			String endType,PoiForBusTransfer end,int exactRote){
		// Reuses the tactic last persisted in BusQueryState, so a new search keeps whichever
		// strategy button the user chose last.
		int tactic = BusQueryState.instance(BeanStore.storeService).getTactic();
		queryBus(startType,start,endType,end,exactRote,tactic);
	}
	/**
	 * 查询公交
	 * @param startType
	 * @param start
	 * @param endType
	 * @param end
	 * @param exactRote 查询模式
	 * @param tactic 查询策略 
	 */
	public void queryBus(String startType,PoiForBusTransfer start,
			String endType,PoiForBusTransfer end,int exactRote,int tactic){
		// Each type selects one field, for example "coord" with x 116.3 and y 39.9 gives
		// "116.3,39.9". An unknown type leaves the string null, and the method then returns before
		// touching state or showing the progress indicator.
		String startStr = null, endStr = null; 
		if(startType.equals("name")){
			startStr = start.name;
		}
		else if(startType.equals("coord")){
			startStr = start.x+","+start.y;
		}
		else if(startType.equals("uid")){
			startStr = start.uid;
		}
		
		if(endType.equals("name")){
			endStr = end.name;
		}
		else if(endType.equals("coord")){
			endStr = end.x+","+end.y;
		}
		else if(endType.equals("uid")){
			endStr = end.uid;
		}
		if(startStr == null || endStr == null){
			return; 
		}
		
		// The tactic is recorded and persisted before the request is sent, so it is remembered
		// even if the query later fails.
		this.currentTactic = tactic;
		BusQueryState busQueryState = BusQueryState.instance(BeanStore.storeService);
		busQueryState.setTactic(tactic);
		busQueryState.persist(BeanStore.storeService);
		
		// The city is looked up from the current visible map bound, not from the endpoints.
		this.transferRequest.fill(BeanStore.mapQuery.getCity(mapView.getBound()), startType, endType, startStr, endStr, this.currentTactic, exactRote);	
		
		// Turned off again by every branch of drawHandler except the FINAL scheme branch, which
		// leaves it on until the detail query answers.
		this.titleBar.showProcess(true);
		
		BeanStore.executor.execute(new Runnable(){
			public void run(){
				transferResult = new BusTransferResult();
				Message msg = drawHandler.obtainMessage();
				// queryScheme fills transferResult in place; its boolean chooses between the
				// scheme and error message codes.
				if(BeanStore.busTransfer.queryScheme(transferResult,transferRequest)){
					msg.what = BUSTRANSFER_SCHEME;
				}
				else{
					msg.what = BUSTRANSFER_ERROR;
				}
				drawHandler.sendMessage(msg);
			}
		});
	}
	/**
	 *查询公交 - 换乘 
	 */
	public void searhBackBus(){
		// Swaps start and end in the input view, then searches again with the swapped endpoints.
		this.inputView.busExchange();
		queryBus();
	}
	/**
	 * Adds one marker to the map, records it in mapPoints for later removal, and makes a tap show
	 * a small popup with the given name at the marker position.
	 */
	private void showBusNode(String id,int resId,final String name,final double x,final double y){
		final String busNodeId = id;
		Point p = new Point((float)x,(float)y,0,null);

		// The same resource is loaded three times, so the marker looks identical in the normal,
		// selected and pressed states.
		Drawable normal = activity.getResources().getDrawable(resId);
        Drawable selected = activity.getResources().getDrawable(resId);
        Drawable pressed = activity.getResources().getDrawable(resId);
        StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);

        // The offsets shift the icon left by half its width and up by its full height, so the
        // icon's bottom centre sits on the point. The feature id becomes "bus_" plus the given id.
        PointFeature ft = mapLayout.addPoint("bus_"+id, p, styles, -normal.getIntrinsicWidth() / 2, -normal.getIntrinsicHeight());
        ft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mapLayout.appClicked(null);
				mapLayout.popCtrl.showMinPop(new Coordinate((float) x,(float) y), name);

				mapLayout.logClickPointFeature("busNodeFtClick", busNodeId, name, null);

			}
        });
        mapPoints.add(ft);;
	}
	
	/**
	 *显示公交规划结果 (显示在地图上的结果)
	 * @param zoomMap 是否缩放
	 */
	public void showBusResult(boolean zoomMap){
		// Clears the previous drawing and marks the layout as showing a bus result before anything
		// new is added.
		mapLayout.removeDrawFeatures();
		
		mapLayout.currentType = ResultType.busResult;
		
		// Must run before the loop and before the zoom below, because it stores busDetail, which
		// the final zoom reads.
		setInfoFrame(mapLayout.getContext());	
		// Only the first scheme in the group is drawn.
		BusSchemeItem item = transferResult.schema.group.get(0);
		
		//起点、终点
		showBusNode("start",R.drawable.start_li,transferResult.schema.st,transferResult.schema.sx,transferResult.schema.sy);
		showBusNode("end",R.drawable.end_li,transferResult.schema.et,transferResult.schema.ex,transferResult.schema.ey);
		List<BusSchemeItemDetailTransfer> lines = item.detail.transferinfo;
		//站点及路线
		BusSchemeItemDetailTransfer t,pt,preTf = null;
		LineFeature lineFeature;
		int startResId,endResId;
		for(int i=0;i<lines.size();i++){
			t = lines.get(i);
			
			startResId = R.drawable.bus_busstop;
			endResId = R.drawable.bus_busstop;
			// Steps with isWalkTansfor 1 or 2 are the walking start and end legs, so they get no
			// stop markers.
			if(t.isWalkTansfor==1||t.isWalkTansfor==2){
				//步行段不显示站点
			}
			else{
				// A subway leg uses subway icons. When the previous leg was also subway, its
				// boarding icon becomes the subway-transfer icon.
				if(t.lineType==2){//地铁
					startResId = R.drawable.bus_subwaystop;
					endResId = R.drawable.bus_subwaystop;
					
					if(preTf!=null&&preTf.lineType==2){
						startResId = R.drawable.bus_subwaytransfor;
					}
				}
				if (t.isWalkTansfor == 1) {
					showBusNode("bus_" + i + "_up", startResId, t.upName, t.upX, t.upY);
				}else {
					showBusNode("bus_" + i + "_up", startResId, t.upName + "-公交车站", t.upX, t.upY);
				}
				if(t.isWalkTansfor==2){
					showBusNode("bus_"+i+"_down",endResId,t.downName,t.downX,t.downY);
				}
				else{
					showBusNode("bus_"+i+"_down",endResId,t.downName+"-公交车站",t.downX,t.downY);
				}
			}
			// When a later step starts with walking distance, a two-point line is drawn from the
			// previous step's alighting point to this step's boarding point, both at level 1. For
			// i = 2 that is lines[1].down to lines[2].up, with id "bus_walkseg_2".
			if(i>0&&t.walkDist>0){//显示步行路线
				pt = lines.get(i-1);
				ArrayList<Coordinate> cs = new ArrayList<Coordinate>();
				cs.add(new Coordinate((float)pt.downX,(float)pt.downY));
				cs.add(new Coordinate((float)t.upX,(float)t.upY));
				ArrayList<Integer> lv = new ArrayList<Integer>();
				lv.add(new Integer(1));
				lv.add(new Integer(1));
				lineFeature = mapLayout.addLine("bus_walkseg_"+i,cs,lv,false);
				mapLines.add(lineFeature);
			}
			
			//显示公交路线
			lineFeature = mapLayout.addLine("bus_seg_"+i,t.getPoints(),t.levels,false);
			
			mapLines.add(lineFeature);
			preTf = t;
		}
		if(zoomMap){
			mapView.zoomToBound(ParseTools.parseBound(busDetail.getBound()));
		}
	}
	
	//infoFrame控件
	/**
	 *设置信息框 
	 */
	public void setInfoFrame(Context context){
		// Rebuilds the whole left panel and bottom summary from transferResult. It reads the
		// scheme group's first item, so transferResult must hold a scheme with at least one group.
		this.infoFrame.setCurrentType(2);
		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		
		//策略选择
		FrameLayout tacticLayout = new FrameLayout(context);
		leftLayout.addView(tacticLayout);
		
		LinearLayout tacticBtnLayout = new LinearLayout(context);
		tacticBtnLayout.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 6),
				0, ViewUtils.getPixel(context, 6));
		
		tacticLayout.addView(tacticBtnLayout);
        // The three tactic buttons re-query with codes 8, 2 and 4 (minimum time, minimum
        // transfers, minimum walking), as their log entries show.
        minTimeBtn = new StateButton(context,new Integer[]{R.drawable.bus_mintime,R.drawable.bus_mintime_pressed});
		tacticBtnLayout.addView(minTimeBtn);
		minTimeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event", "busTransferChangeTactic");
				map.put("type", "minTime");
				BeanStore.sendLog(map);
				
				
				mapLayout.appClicked(null);
				selectTatic(8, true);
			}
		});
        minExchangeBtn = new StateButton(context,new Integer[]{R.drawable.bus_minexchange,R.drawable.bus_minexchange_pressed});
		tacticBtnLayout.addView(minExchangeBtn);
		minExchangeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event", "busTransferChangeTactic");
				map.put("type", "minTransfer");
				BeanStore.sendLog(map);
				
				
				mapLayout.appClicked(null);
				selectTatic(2, true);
			}
		});
        minWalkBtn = new StateButton(context,new Integer[]{R.drawable.bus_minwalk,R.drawable.bus_minwalk_pressed});
		tacticBtnLayout.addView(minWalkBtn);
		minWalkBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event", "busTransferChangeTactic");
				map.put("type", "minWalk");
				BeanStore.sendLog(map);
				
				mapLayout.appClicked(null);
				selectTatic(4, true);
			}
		});
		
		//始终点
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LinearLayout.LayoutParams.WRAP_CONTENT);
		leftLayout.addView(titleLayout);
		
		addPartingLine(leftLayout);
		// Tapping the start and end title returns from a selected step to the whole-plan view.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mapLayout.appClicked(null);
				selectBusStart();
			}
		});
		
		TextView titleTxt = new TextView(context);
		titleTxt.setText(createBusTitle(transferResult));
		titleTxt.setTextColor(Color.BLACK);
		titleTxt.setTextSize(18);
		titleTxt.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 5),
				0,ViewUtils.getPixel(context, 5));
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleTxt,lparams);
		
		TextView titleDetail = new TextView(context);
		titleDetail.setText(createBusTitleDetail(transferResult));
		titleDetail.setTextColor(Color.BLACK);
		titleDetail.setPadding(ViewUtils.getPixel(context, 8), ViewUtils.getPixel(context, 5),
				0,ViewUtils.getPixel(context, 5));
		titleDetail.setTextSize(16);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleDetail,lparams1);
		
		// Only syncs the button highlight with the current tactic; query false stops a new search
		// from starting while the panel is built.
		selectTatic(currentTactic, false);
		
		
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		TextView nameTxt = new TextView(context);
		// The bottom frame repeats the same title and detail text as the left panel header.
		nameTxt.setText(titleTxt.getText());
		nameTxt.setTextColor(Color.BLACK);
		bottomLayout.addView(nameTxt);
		TextView descTxt = new TextView(context);
		descTxt.setText(titleDetail.getText());
		descTxt.setTextColor(Color.BLACK);
		bottomLayout.addView(descTxt);
		this.infoFrame.bottomFrame.setType(6);
		this.infoFrame.bottomFrame.setContent(bottomLayout);	

		
		//换乘策略item
		BusSchemeItem item = transferResult.schema.group.get(0);
		BusSchemeItemDetail detail = item.detail;
		// Stored on the manager reached through mapLayout; selectBusStep and selectBusStart read
		// these fields later.
		mapLayout.busManager.busItem = item;
		mapLayout.busManager.busDetail = detail;
		busTransfor = detail.transferinfo;
		
		BusTransforView tv;
		BusSchemeItemDetailTransfer nt;
		// Cleared before the views are rebuilt, so selectBusStep only matches views from the
		// current panel.
		busItems.clear();
		for(int i=0;i<busTransfor.size();i++){
			BusSchemeItemDetailTransfer t = busTransfor.get(i);
			nt = null;
			// Each step view also gets the following step, or null for the last step.
			if(i<busTransfor.size()-1){
				nt = busTransfor.get(i+1);
			}
			tv = new BusTransforView(this,t,nt);
			busItems.add(tv);
			tv.setPadding(ViewUtils.getPixel(context, 1),ViewUtils.getPixel(context, 4),
					ViewUtils.getPixel(context, 1), ViewUtils.getPixel(context, 4));
			leftLayout.addView(tv);
			
			addPartingLine(leftLayout);
		}
		
		this.infoFrame.leftFrame.setTitle("公交换乘");
		this.infoFrame.leftFrame.setContent(leftLayout);	
		// Node update is offered only when the service returned both a start uid and an end uid.
		if(this.busQueryStartUid!=null&&!this.busQueryStartUid.equals("")&&
				this.busQueryEndUid!=null&&!this.busQueryEndUid.equals("")){
			this.infoFrame.leftFrame.enableUpdateNode(true);
		}
		else{
			this.infoFrame.leftFrame.enableUpdateNode(false);
		}
		
		// Line update is offered when either endpoint is the GPS position and has coordinates.
		if((this.inputView.busStartPoi.geo!=null&& this.inputView.busStartPoi.name.equals(TipStrings.gpsDes))||
				(this.inputView.busEndPoi.geo!=null&& this.inputView.busEndPoi.name.equals(TipStrings.gpsDes))){			
			this.infoFrame.leftFrame.enableUpdateLine(true);
		}
		else{		
			this.infoFrame.leftFrame.enableUpdateLine(false);
		}
		
		this.infoFrame.leftFrame.roadMenu.setMenuType(0);
	}
	
	/**
	 * Highlights only the button for codes 2, 4 or 8; any other code leaves all three unselected.
	 * When query is true and the code differs from currentTactic, the same endpoints are searched
	 * again.
	 */
	private void selectTatic(int tatic,boolean query){
		minExchangeBtn.setSelected(false);
        minWalkBtn.setSelected(false);
        minTimeBtn.setSelected(false);
		switch(tatic){
		case 2:
			minExchangeBtn.setSelected(true);
			break;
		case 4:
			minWalkBtn.setSelected(true);
			break;
		case 8:
			minTimeBtn.setSelected(true);
			break;
		}
		if(this.currentTactic!=tatic&&query){
			BusScheme schema = this.transferResult.schema;
			PoiForBusTransfer startPoi = new PoiForBusTransfer();
			// The re-query takes names and uids from the returned schema but coordinates from the
			// input view, because the schema fields used here carry no coordinates.
			startPoi.name = schema.st;
			if(this.inputView.getBusStart().geo!=null){
				startPoi.x = inputView.getBusStart().geo.getX();
				startPoi.y = inputView.getBusStart().geo.getY();
			}
			if(schema.startUid!=null&&!schema.startUid.equals("")){
				startPoi.uid = schema.startUid;
			}
			
			PoiForBusTransfer endPoi = new PoiForBusTransfer();
			endPoi.name = schema.et;
			if(this.inputView.getBusEnd().geo!=null){
				endPoi.x = inputView.getBusEnd().geo.getX();
				endPoi.y = inputView.getBusEnd().geo.getY();
			}
			if(schema.endUid!=null&&!schema.endUid.equals("")){
				endPoi.uid = schema.endUid;
			}
			
			// currentTactic changes inside queryBus only if the endpoint types resolve; otherwise
			// the button shows the new tactic while the old one stays current.
			queryBus(schema.startType,startPoi, schema.endType,endPoi ,1,tatic);
		}
	}
	
	//公交换乘的策略
	private int currentTactic = 8;
	
	/**
	 * Values for Message.what sent from the worker runnables to drawHandler.
	 */
	public static final int BUSTRANSFER_SCHEME = 0;
	public static final int BUSTRANSFER_DETAIL = 1;
	public static final int BUSTRANSFER_ERROR = 2;
	/**
	 * Bound to the main looper so the map and views are changed only on the UI thread, whichever
	 * executor thread posts the message.
	 */
	public Handler drawHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			// A non-empty service error message takes precedence over the message code. It hides
			// the info frame, clears drawings and shows the error. Input type 0 then discards
			// transferResult, while type 1 resets the stop and line manager.
			if(transferResult!=null&&transferResult.errorMsg!= null&&!transferResult.errorMsg.equals("")){
				int busType = inputView.getBusType();			
				infoFrame.setVisibility(View.INVISIBLE);
				mapLayout.removeDrawFeatures();
				Toast.makeText(activity.getApplicationContext(), transferResult.errorMsg, Toast.LENGTH_SHORT).show();	
				titleBar.showProcess(false);
				if(busType == 0)
					transferResult = null;
				else if(busType == 1)
					m_busStopAndLineManager.clearUp();	
				return;
			}
			switch(msg.what){
			case BUSTRANSFER_SCHEME:
				// A MIDDLE result means an endpoint matched several candidates. Coordinate
				// endpoints get a fixed label on their first candidate before the list is shown.
				if(transferResult.type!=null&&transferResult.type.equals("MIDDLE")){
					InterimResult interimResult = new InterimResult();
					interimResult.start = transferResult.interimStart;
					interimResult.end = transferResult.interimEnd;
					if(transferRequest.startType.equals("coord"))
						interimResult.start.features.get(0).name = "起点位置";
					if(transferRequest.endType.equals("coord"))
						interimResult.end.features.get(0).name = "终点位置";
					mapLayout.showInterimResult(interimResult, 2);
					titleBar.showProcess(false);
	    		}
				else if(transferResult.type!=null&&transferResult.type.equals("FINAL")){
					// A FINAL scheme is resolved into stop-by-stop detail on the executor. The
					// same transferResult is filled in place and the outcome is reported as
					// another message.
					BeanStore.executor.execute(new Runnable(){
						public void run(){
				    		Message msg = drawHandler.obtainMessage();
							if(BeanStore.busTransfer.queryDetail(transferResult,BeanStore.mapQuery.getCity(mapView.getBound()),0)){
								msg.what = BUSTRANSFER_DETAIL;
							}
							else msg.what = BUSTRANSFER_ERROR;
							drawHandler.sendMessage(msg);;
						}
					 });
				}
				break;
			case BUSTRANSFER_DETAIL:{
				if(transferResult == null || transferResult.schema == null){
		    		String netErrorTip = mapLayout.getResources().getString(R.string.net_error);
					Toast.makeText(activity,netErrorTip, Toast.LENGTH_SHORT).show();     				
					titleBar.showProcess(false);				    		
				}
				else{
					// Stores the resolved endpoint uids before showBusResult, because setInfoFrame
					// reads them to enable node updates.
					busQueryStartUid = transferResult.schema.startUid;
					busQueryEndUid = transferResult.schema.endUid;	

					showBusResult(true);
					mapLayout.checkShowInfoFrame(false);
					titleBar.showProcess(false);						
					infoFrame.show(0, false);
				}}
				break;
			case BUSTRANSFER_ERROR:{
				String netErrorTip = mapLayout.getResources().getString(R.string.net_error);
				Toast.makeText(activity.getApplicationContext(),netErrorTip, Toast.LENGTH_SHORT).show();	
				titleBar.showProcess(false);
			}
				break;
			}
		}
	};
	
	/**
	 * Removes only the features this class recorded, then empties both lists so a second call
	 * removes nothing twice. It also clears the stop and line manager's drawings.
	 */
	public void clearMapFeatures(){
		//线
		for(int i=0;i<mapLines.size();i++){
			mapView.removeLine(mapLines.get(i));
		}
		//点
		for(int i=0;i<mapPoints.size();i++){
			mapView.removePoint(mapPoints.get(i));
		}
		mapLines.clear();
		mapPoints.clear();
				
		Log.i("debug", "m_busStopAndLineManager.clearMap()");
		m_busStopAndLineManager.clearMap();
	}
	
	public InfoFrame getInfoFrame(){
		return infoFrame;
	}

	public Context getContext(){
		return mapLayout.getContext();
	}
	
	/**
	 * Adds a 1-pixel-scaled divider as wide as the left frame's content.
	 */
	private void addPartingLine(LinearLayout busLayout){
    	View lineImg = new View(busLayout.getContext());
        lineImg.setBackgroundResource(R.drawable.line1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(infoFrame.leftFrame.contentW,
				ViewUtils.getPixel(busLayout.getContext(), 1));
        busLayout.addView(lineImg, params);
    }
	
	/**
	 * Joins the first line name of each ride segment with arrows. Segments offering lines
	 * ["1","2"] and then ["5"] give "1→5".
	 */
	private String createBusTitle(BusTransferResult result){
		StringBuilder sb = new StringBuilder();
		BusSchemeItem item = result.schema.group.get(0);
		for(int i=0;i<item.lines.size();i++){
			BusSchemeItem.Det d = item.lines.get(i);
			if(i>0){
				sb.append("→");
			}
			sb.append(d.lineNames[0]);
		}
		return sb.toString();
	}
	
	private String createBusTitleDetail(BusTransferResult result){
		StringBuilder sb = new StringBuilder();
		BusSchemeItem item = result.schema.group.get(0);
		sb.append(item.dist).append("公里").append(",");
		// subTime is divided by 60 in integer arithmetic before the subtraction. With time 45 and
		// subTime 300 this gives 45 - 5 = 40, shown as 40 minutes.
		int time = item.time-item.subTime/60;
		sb.append(getTimeDesc(time)).append(",");
		sb.append("步行").append(Math.round(item.walkDist)).append("米,");
		sb.append("票价").append(item.fare).append("元");
		// The transfer count is appended only when it is positive.
		if(item.noOfTrans>0){
			sb.append(",").append("换乘").append(item.noOfTrans).append("次");
		}
		return sb.toString();
	}
	
	/**
	 * Formats minutes as hours and minutes. For 135 the integer division gives 2 hours and 135 %
	 * 60 gives 15 minutes. For 120 the minute part is omitted, and 45 stays as 45 minutes. Any
	 * value below 60, negatives included, is printed as minutes.
	 */
	public String getTimeDesc(int min){
		StringBuilder t = new StringBuilder();
		if(min<60){
			t.append(min).append("分钟");
		}
		else{
			t.append((int)(Math.floor(min/60))).append("小时");
			if(min%60!=0){
				t.append((min)%60).append("分钟");
			}
		}
		return t.toString();
	}

	
	/**
	 * Returns to the whole-plan view. It resets the bottom summary, clears the selected step,
	 * removes any step highlight and zooms to the full plan bound, so busDetail must already be
	 * set.
	 */
	public void selectBusStart(){
		Context context = mapLayout.getContext();
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		TextView nameTxt = new TextView(context);
		nameTxt.setText(createBusTitle(mapLayout.busManager.transferResult));
		nameTxt.setTextColor(Color.BLACK);
		bottomLayout.addView(nameTxt);
		TextView descTxt = new TextView(context);
		descTxt.setText(createBusTitleDetail(mapLayout.busManager.transferResult));
		descTxt.setTextColor(Color.BLACK);
		bottomLayout.addView(descTxt);
		this.infoFrame.bottomFrame.setContent(bottomLayout);
		this.infoFrame.bottomFrame.setType(6);
		
		stepBusTransfor = null;
		Log.i("debug", "busStartSelect");
		   if(mapLayout.highlightLineFea != null){
	        	mapView.removeLine(mapLayout.highlightLineFea);
	        }
		mapView.zoomToBound(ParseTools.parseBound(busDetail.getBound()));	
		this.infoFrame.leftFrame.hideMenu();		
	}
	/**
	 * 显示公交中的步骤（公交、换乘、步行） 
	 * @param tf
	 * @param zoomMap 是否缩放地图显示步骤全部点（该分布区域的矩形中）
	 */
	public void selectBusStep(BusSchemeItemDetailTransfer tf,boolean zoomMap){
		// Fills the bottom frame for one step. The walking start leg is numbered 1, the walking
		// end leg takes the step count as its number, and a ride leg is numbered by its position
		// in transferinfo plus one.
		int idx;
		LinearLayout layout = new LinearLayout(mapLayout.getContext());
		Context context = mapLayout.getContext();
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		boolean isStart = false,isEnd = false;
		
		isStart = tf.isWalkTansfor==1;
		isEnd = tf.isWalkTansfor==2;
		StringBuilder sb = new StringBuilder();
		if(isStart){
			idx = 0;
			sb.append(idx+1).append("、步行").append(Math.round(tf.walkDist))
				.append("米至").append(tf.downName);
			textView.setText(sb.toString());
			layout.addView(textView);
		}
		else if(!isEnd){
			layout.setOrientation(LinearLayout.VERTICAL);
			
			// The line summary used for a ride step sits one position before the step in
			// transferinfo. A step at position 2 reads item.lines[1], so a ride step at position 0
			// would fail.
			idx = mapLayout.busManager.busDetail.transferinfo.indexOf(tf);
			BusSchemeItem.Det det = mapLayout.busManager.busItem.lines.get(idx-1);
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setOrientation(LinearLayout.HORIZONTAL);

			
			sb = new StringBuilder();
			sb.append(idx+1);
			
			// A step with idx above 1 is labelled as a transfer; otherwise it is labelled as the
			// first boarding.
			if(tf.idx>1) sb.append("、换:");
			else sb.append("、乘:");
			
			TextView tLeft = new TextView(context);
			tLeft.setTextColor(Color.BLACK);
			tLeft.setText(sb.toString());
			titleLayout.addView(tLeft);
			sb = new StringBuilder();
			
			sb.append(det.lineNames[0]);
			
			TextView tFirstLine = new TextView(context);
			tFirstLine.setText(sb.toString());
			tFirstLine.setTextColor(Color.rgb(17, 95, 172));
			titleLayout.addView(tFirstLine);
			
			sb = new StringBuilder();
            TextView tOtherLine = new TextView(context);
			// The first line name is shown in blue and the other lines serving the same leg are
			// shown in red, each with a leading slash.
			for(int m=1;m<det.lineNames.length;m++){
				sb.append("/").append(det.lineNames[m]);
			}
			tOtherLine.setTextColor(Color.rgb(130, 17, 17));
			tOtherLine.setText(sb.toString());
			titleLayout.addView(tOtherLine);
			
			sb = new StringBuilder();
			sb.append("(经过").append(tf.passStopNum).append("站)");
			textView.setText(sb.toString());
			titleLayout.addView(textView);
			
			LinearLayout stopLayout = new LinearLayout(context);
			stopLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView up = new TextView(context);
			up.setTextColor(Color.BLACK);
			up.setText("上：");
			up.setPadding(ViewUtils.getPixel(context, 24), ViewUtils.getPixel(context, 2)
					, 0, 0);
			stopLayout.addView(up);
			
			TextView upStop = new TextView(context);
			upStop.setText(tf.upName);
			upStop.setTextColor(Color.BLACK);
			stopLayout.addView(upStop);
			
			TextView down = new TextView(context);
			down.setTextColor(Color.BLACK);
			down.setText("下：");
			down.setPadding(ViewUtils.getPixel(context, 10), ViewUtils.getPixel(context, 2)
					, 0, 0);
			stopLayout.addView(down);
			
			TextView downStop = new TextView(context);
			downStop.setText(tf.downName);
			downStop.setTextColor(Color.BLACK);
			stopLayout.addView(downStop);
			
			layout.addView(titleLayout);
			layout.addView(stopLayout);
		}
		else{
			sb.append(mapLayout.busManager.busDetail.transferinfo.size()).append("、步行")
				.append(Math.round(tf.walkDist)).append("米至").append(tf.downName);
			textView.setText(sb.toString());
			layout.addView(textView);
		}

		this.infoFrame.bottomFrame.setContent(layout);
		// Bottom frame type 8 marks the walking end leg, and 7 is used for all other steps.
		if(isEnd){
			this.infoFrame.bottomFrame.setType(8);
		}
		else{
			this.infoFrame.bottomFrame.setType(7);
		}
		

		// Selection is matched by each view's idx against the step's idx, so exactly the matching
		// view is highlighted.
		for(int i=0;i<busItems.size();i++){
			BusTransforView itemView = busItems.get(i);
			if(itemView.idx==tf.idx){
				itemView.setSelect(true);
			}
			else{
				itemView.setSelect(false);
			}
		}
		mapLayout.busManager.busStepSelect(tf,zoomMap);
		
		this.infoFrame.leftFrame.hideMenu();
	}
	
	/**
	 * Records the step, replaces the previous highlight and optionally frames the step on the map.
	 * The new highlight is kept in mapLayout.highlightLineFea so that the next call, or
	 * selectBusStart, can remove it.
	 */
	public void busStepSelect(BusSchemeItemDetailTransfer step,boolean zoomMap){
		stepBusTransfor = step;
		if(mapLayout.highlightLineFea != null){
        	mapView.removeLine(mapLayout.highlightLineFea);
        }
		if(zoomMap){
			//地图居中显示线
			Bound bound = ParseTools.parseBound(stepBusTransfor.getBound());
			// If the bound already fits the current zoom level, the map only pans to the bound's
			// centre. For x from 10 to 20 the centre x is 15.
			byte level = mapView.getLevelByBound(bound);
			if(level==mapView.getLevel()){
				mapView.moveTo((bound.getMinX()+bound.getMaxX())/2,(bound.getMinY()+bound.getMaxY())/2);
			}
			else{
				mapView.zoomToBound(bound);
			}
		}
		if(zoomMap){
			mapView.zoomToBound(ParseTools.parseBound(stepBusTransfor.getBound()));
		}

		// The step's points and levels are decoded with PolylineEncoder before the highlighted
		// line is added on top of the plan.
		mapLayout.highlightLineFea = mapLayout.addLine("highlight_line", 							
							PolylineEncoder.decodePoints(step.getPoints(), 0),
							PolylineEncoder.decodeNumbers(step.levels),
							true);		
	}
	
}
