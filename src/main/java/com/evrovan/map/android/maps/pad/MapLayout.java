/*
 * Builds the main map screen as a stack of overlaid child views and routes search, location and
 * drawing actions through it. The constructor adds only a splash view and the title bar.
 * createMapLayout then builds the map, tool, input, hint, favorites, info-frame and cover views
 * and the keyword, bus and drive managers, and sets hasContent so onLayout positions them.
 * showMapLayout finally hides the splash. currentType decides which manager's result
 * checkShowInfoFrame and onCitySelected act on. pressedFeature and highlightLineFea are shared map
 * features cleared by removeDrawFeatures and appClicked. Line helpers turn encoded polylines into
 * LineFeatures that carry a display layer per vertex.
 */
package com.evrovan.map.android.maps.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.bus.BusManager;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.QueryParams;
import com.evrovan.map.android.maps.pad.drive.DriveManager;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.interim.InterimView;
import com.evrovan.map.android.maps.pad.keyword.KeywordManager;
import com.evrovan.map.android.maps.pad.popwin.PopCtrl;
import com.evrovan.map.android.maps.pad.popwin.PopView;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.LineString;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapListener;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.PolygonFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.mapsdk.util.DisplayUtils;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.io.MobilePyramid;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewSourceAdaptor;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;
import com.evrovan.map.mobile.utils.polyline.EncodedPolyline;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own ViewSourceAdaptor view: getView returns this layout, afterAssembled refreshes
 * the map and dispose recycles it, each guarded by a null check because the map exists only after
 * createMapLayout.
 */
public class MapLayout extends FrameLayout implements ViewSourceAdaptor{

	/**
	 * Stays null until createMapLayout runs, which is why appClicked checks it before forwarding
	 * clicks.
	 */
	private AppClickCtrl appClickCtrl;
	
	public MainActivity activity = null;
	
	private MapView mapView = null;
	
	private MainTitleBar titleBar;
	private ToolLayout toolLayout = null;
	private InfoFrame infoFrame = null;
	private TranficInfo tranficInfo = null;
	private InputHintLayout inputHintLayout = null;
	public MyFavorite m_myFavorite = null;
	
	private InputView inputView = null;
	public TitleMoreView titleMoreLayout = null;
	
	private Dialog interimViewDialog = null;
	private InterimView interimView = null;
	
	private Dialog aroundTypesDialog = null;
	private AroundTypesView aroundTypesView = null;
	
	public PopCtrl popCtrl = null;
	
	private View coverView;
	
	/**
	 * Black at alpha 100 of 255, so the cover dims the views beneath it without hiding them.
	 */
	private int coverColor = Color.argb(100, 0, 0, 0);
	
	//for record draw features when highlight a record
	// used for street tips
	public LineFeature highlightLineFea = null;
	//used to display pressed point
	public PointFeature pressedFeature = null;
	
	public boolean keyboardShow = false;
	
	public DownHandler downHandler;
	public DrawHandler drawHandler;
	
	/**
	 * Message codes for the handlers below; DownHandler acts only on
	 * SEARCH_KEYWORD_FAVORITE_UPDATE.
	 */
	public static final int SEARCH_BUS = 0x002;
	public static final int SEARCH_BUSSTOPANDLINE = 0x006;
	public static final int SEARCH_KEYWORD_FAVORITE_UPDATE = 0x00A;
	
	public LocationCtrl locationCtrl = null;
	
	/**
	 * Read only inside createViews, so it must be set before createMapLayout; it needs at least
	 * three entries: map center x, center y, then a layer. It overrides any saved center.
	 */
	public int[] intentForward = null;
    public String currentCity;
    public BusManager busManager;
    public DriveManager driveManager;
    public KeywordManager keywordManager;
	
	public FlushView flushView;
	
	/**
	 * While true, onLayout places flushView below the title bar; showMapLayout clears it once the
	 * map is shown.
	 */
	public boolean showFlush;
	
	/**
	 * Guards onLayout: the overlay views are null until createViews runs, so laying them out
	 * earlier would throw.
	 */
	public boolean hasContent;
	
	/**
	 * Starts as noResult, for which checkShowInfoFrame and onCitySelected leave the info frame and
	 * the map untouched.
	 */
	public ResultType currentType;

	/**
	 * Children added earlier are drawn beneath later ones in a FrameLayout, so the splash view
	 * sits at the bottom of the stack. TipStrings must be initialised here because the GPS tap
	 * handler later reads TipStrings.gpsDes.
	 */
	public MapLayout(MainActivity activity) {
		super(activity);
		this.activity = activity;
		//首先装入flushView
		flushView = new FlushView(this);
		addView(flushView);
        //然后装入titlebar
		titleBar = new MainTitleBar(activity);
		addView(titleBar);
		//状态设置
		showFlush = true;
		hasContent = false;
		currentType = ResultType.noResult;
		
		//init strings
		TipStrings.init(activity);
	}
	
	/**
	 * Must run once after construction and before showMapLayout or any method that touches the map
	 * or managers. hasContent is set only after every child exists, so a layout pass during
	 * creation skips the overlays.
	 */
	public void createMapLayout(){
        createViews();
        hasContent = true;
        appClickCtrl = new AppClickCtrl(this);
	}
	
	private void createViews() {
		// The saved state is a comma-separated "centerX,centerY,zoomLevel,scale,layerState"
		// string; for example "100,200,12,1.5,3" restores center (100,200), zoom 12, scale 1.5 and
		// layer state 3. A string with fewer than five fields or a non-numeric field throws during
		// parsing.
		String mapLeaveState = BeanStore.storeService.getFirst(StoreKeys.MAP_LEAVE_STATE);
		// Defaults used when nothing was saved; firstCreate stays true in that case and is passed
		// on to startGain below.
		int centerX =12956000 , centerY = 4824875;
		byte zoomLevel = 10;
		float scale = 1;
		int layerState = 0;
		boolean firstCreate = true;
		if(mapLeaveState != null && mapLeaveState.length() > 0) {
			String[] state = mapLeaveState.split(",");
			centerX = Integer.parseInt(state[0]);
			centerY = Integer.parseInt(state[1]);
			zoomLevel = Byte.parseByte(state[2]);
			scale = Float.parseFloat(state[3]);
			layerState = Integer.parseInt(state[4]);
			firstCreate = false;
		}
		mapView = new MapView(activity.getApplicationContext(),
				MobilePyramid.getInstance(1f, 1f),
				centerX, 
				centerY, zoomLevel, scale);
		
		mapView.setLogoType(0);
		mapView.setLogger(BeanStore.logger);
		if(intentForward != null) {
			mapView.setMapCenter(intentForward[0], intentForward[1]);//需要设置mapview的地理坐标
			mapView.setLayer(intentForward[2]);//需要设置mapview的图层
		}
		// A saved layer state of -1 leaves the map's own layer state unchanged; with no saved
		// state, 0 is applied.
		if(layerState != -1) {
			mapView.setLayerState(layerState);
		}
		// Hidden until showMapLayout, so the splash stays visible while the rest is built.
		mapView.setVisibility(View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Keeps the map below the title bar; onLayout also sets its bounds from activity.titleH.
		params.topMargin = activity.titleH;

		addView(mapView, params);
		
		titleBar.initView();
		
		tranficInfo = new TranficInfo(activity,mapView);
		tranficInfo.setVisibility(View.INVISIBLE);
		params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(tranficInfo, params);
		
		toolLayout = new ToolLayout(this);
		toolLayout.setVisibility(View.INVISIBLE);
		addView(toolLayout);
		
		titleMoreLayout = new TitleMoreView(this);		
		addView(titleMoreLayout,params);
		
		inputView = new InputView(this);
		inputView.setVisibility(View.INVISIBLE);
		addView(inputView);
		
		inputHintLayout = new InputHintLayout(activity,this);
		// These are only initial layout params; onLayout later gives the hint layout the full area
		// below the title bar.
		addView(inputHintLayout, 
				ViewUtils.getPixel(getContext(), 300), 
				ViewUtils.getPixel(getContext(),548));
		
		m_myFavorite = new MyFavorite(activity, this);
		addView(m_myFavorite);
		// The list is filled while the view is attached and before it is hidden, so it is ready
		// when shown.
		m_myFavorite.setListViewContent();
		m_myFavorite.setVisibility(View.INVISIBLE);
		
		infoFrame = new InfoFrame(this);
        infoFrame.setVisibility(View.INVISIBLE);
        addView(infoFrame);
        
        // Clickable, so touches on the dimmed area are consumed here instead of reaching the views
        // added before it, which it covers.
        coverView = new View(activity);
        coverView.setVisibility(View.INVISIBLE);
        coverView.setBackgroundColor(coverColor);
        coverView.setClickable(true);
        addView(coverView);
        
        // removeDrawFeatures, checkShowInfoFrame and onCitySelected dereference these three
        // managers, so those methods need createMapLayout to have run.
        keywordManager = new KeywordManager(this);
        busManager = new BusManager(this);
        driveManager = new DriveManager(this);
        
        TitleProcess titleProcess = new TitleProcess(this);
		titleBar.addListener(titleProcess);
		
		FrameProcess frameProcess = new FrameProcess(this);
		infoFrame.addFrameListener(frameProcess);
		
		//注册地图监听器
		
		MapListener mapProcess = new MapProcess(this);
		mapView.addMapListener(mapProcess);
		// The map's first place may come before this listener: the title shows it too.
		if (mapView.getCurrentPlace() != null) {
			mapProcess.onPlaceChanged(mapView.getCurrentPlace());
		}

		// 程序最上层显示Pop的浮窗

		popCtrl = new PopCtrl(this);

		// 绘制消息的处理Handler
		drawHandler = new DrawHandler(Looper.getMainLooper());
		
		//下载线程
		DownWorker worker = DownWorker.getInstance("MapSearch");
		// This handler runs on the DownWorker thread's looper, so its handleMessage performs the
		// favorite query off the main thread; drawHandler is bound to the main looper.
		downHandler = new DownHandler(worker.getLooper(),drawHandler);
		
		// a scroll view
		ScrollView scrollView = new ScrollView(activity);
		this.addView(scrollView);

		locationCtrl = new LocationCtrl(activity, mapView, toolLayout.locationBtn);
		// Location gain starts here only when LocationGain has no last location cached.
		if(LocationGain.getInstance(activity.getApplicationContext()).getLastLocation() == null) {
			locationCtrl.startGain(firstCreate, true);
		}

		// Tapping the GPS marker shows a pop at the last fix with its accuracy text; with no fix,
		// the tap does nothing.
		mapView.getGpsView().gpsPoint.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				LocationInfo locationInfo = locationCtrl.getLastLocation();				
				if (locationInfo != null) {
					Coordinate gpsCoord = new Coordinate(locationInfo
							.getLocation().getX(), locationInfo.getLocation()
							.getY());
					popCtrl.showLocationPop(gpsCoord, TipStrings.gpsDes, getAccuracyString(getContext(), locationInfo.getAccuracy()));
				}				
			}
		});
	}
	
	/**
	 * Buckets accuracy in meters into display text. Below 10 it reports 10 m; below 1000 it rounds
	 * down to tens (456.7 - 6.7 = 450 m); from 1000 to 2000 it rounds down to hundreds and shows
	 * kilometers (1234 - 34 = 1200, then 1.2 km); above 2000 it uses the "large" string.
	 */
	private String getAccuracyString(Context context, float accuracy) {
		String ret;
		if (accuracy < 10) {
			ret = context.getString(R.string.accuracy_meter, 10);
		} 
		else if (accuracy < 1000) {
			ret = context.getString(R.string.accuracy_meter, (int)(accuracy - accuracy % 10));
		} 
		else if (accuracy >= 1000 && accuracy <= 2000) {
			ret = context.getString(R.string.accuracy_kilometer, (float)(accuracy - accuracy % 100) / 1000);
		} 
		else {
			ret = context.getString(R.string.accuracy_large);
		}
		
		return ret;
	}
	
	/**
	 * 显示mapView
	 */
	public void showMapLayout(){
	      // Requires createMapLayout to have run, since mapView, toolLayout and inputView are
	      // dereferenced. The splash is hidden before recycle, and showFlush is cleared so
	      // onLayout stops positioning it.
	      flushView.setVisibility(View.INVISIBLE);
	      //清空flushView
	      flushView.recycle();
	      mapView.setVisibility(View.VISIBLE);
	      mapView.refreshMap();
	      
	      toolLayout.setVisibility(View.VISIBLE);
	      inputView.setVisibility(View.VISIBLE);
	      
	      titleBar.showMain();
	      showFlush = false;
	    //判断当前网络是否可用
	  	ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	  	NetworkInfo network = cm.getActiveNetworkInfo();
	  	// A missing or unavailable network only produces a warning toast; the map is still shown.
	  	if(network == null || !network.isAvailable()) {
	  		Toast.makeText(this.getContext().getApplicationContext(),"请检查您的网络是否开启！", Toast.LENGTH_SHORT).show();
	  	}
	}
	
    /**
     * open the traffic layer
     *
     */
    public void showTranfic() {
    	mapView.showLayer(MapView.LayerType.tranfic);
    	tranficInfo.setVisibility(View.VISIBLE);
    }

    /**
     * close the traffic layer
     *
     */
    private void unShowTranfic() {
    	mapView.unShowLayer(MapView.LayerType.tranfic);
    	tranficInfo.setVisibility(View.INVISIBLE);
    }
	
    /**
     * little helper to add pin to mapView
     */
    public PointFeature addPoint(String id, Point p,
            StateListDrawable styles, int offx, int offy) {
        // offx and offy are handed straight to PointFeature; longPressed passes -8 and the
        // negative drawable height for its marker.
        PointFeature feature = new PointFeature(id, p, styles, offx, offy,
                getContext());

        mapView.addPoint(feature);
        return feature;
    }

    public void removePoint(PointFeature feature) {
        mapView.removePoint(feature);
    }
    /**
     * 添加曲线
     */
    public LineFeature addLine(String id, String linePoints, String lineLevels, boolean highLight) {
    		ArrayList<Coordinate> points = PolylineEncoder.decodePoints(linePoints, 0);
			ArrayList<Integer> levels = PolylineEncoder.decodeNumbers(lineLevels);
			return addLine(id,points,levels,highLight);
    }    
    
    public LineFeature addLine(String id, String linePoints, String lineLevels, int color, int bgcolor) {
		ArrayList<Coordinate> points = PolylineEncoder.decodePoints(linePoints, 0);
		ArrayList<Integer> levels = PolylineEncoder.decodeNumbers(lineLevels);
		return addLine(id,points,levels,color,bgcolor);
    }

	/**
	 * Default colors are a brown pair, and highLight swaps in a purple pair; either way the line
	 * is drawn 3 wide over a 7-wide background.
	 */
	public LineFeature addLine(String id, ArrayList<Coordinate> points, ArrayList<Integer> levels, boolean highLight){	  
		int color = Color.argb(255, 189, 98, 71);
        int bgcolor = Color.argb(255, 140, 77, 34);
        if(highLight) {
        	color = Color.argb(255, 159, 87, 233);
        	bgcolor = Color.argb(255, 116, 31, 148);
        }
        return addLine(id, points, levels, color, bgcolor);
	}
	
	public LineFeature addLine(String id, ArrayList<Coordinate> points, ArrayList<Integer> levels, int color, int bgcolor){
		LineFeature line = createLineFeature(id,points,levels);
		return addLine(line,3,color,7,bgcolor);
	}
	
	/**
	 * When no levels are given, the points are flattened into x,y pairs, re-encoded with
	 * PolylineEncoder and decoded again, giving a point list and a matching level list. Each
	 * vertex then gets a pyramid layer from its level. If the counts still differ (for example 3
	 * points and 2 levels), every vertex falls back to layer 0.
	 */
	private LineFeature createLineFeature(String id, ArrayList<Coordinate> points, ArrayList<Integer> levels){
		 if(levels.size() == 0) {
	            double[] pts = new double[points.size()*2];
	            for(int c=0; c<points.size(); c++) {
	                pts[c*2] = points.get(c).getX();
	                pts[c*2 + 1] = points.get(c).getY();
	            }
	            EncodedPolyline l = PolylineEncoder.encode(pts, 0, 6, 5.0, 18);
	            // The points are replaced by the re-decoded list, so the vertex count may differ
	            // from the caller's input.
	            points = PolylineEncoder.decodePoints(l.getPoints(), 1);
	            levels = PolylineEncoder.decodeNumbers(l.getLevels());
	        }
		  Coordinate[] cs = new Coordinate[points.size()];
		  Layer[] disLyr = new Layer[points.size()];
		  for (int i = 0; i < points.size(); i++) {
			  cs[i] = points.get(i);
			  if(levels.size() == points.size()) {
	               disLyr[i] = mapView.pyramid.getLayer(levels.get(i));
	            } else {
	            	disLyr[i] = mapView.pyramid.getLayer(0);
	            }
		  }
		  LineString ls = new LineString(cs, disLyr,null);
		  return new LineFeature(id, this.mapView.getContext(), ls, this.mapView);
	}
	
	/**
	 * With hasBg the line gets a 7-wide background in the same color; without it the line is drawn
	 * plain at the given width.
	 */
	public LineFeature addLine(String id, String linePoints, String lineLevels, int color, int width, boolean hasBg) {
		ArrayList<Coordinate> points = PolylineEncoder.decodePoints(linePoints, 0);
		ArrayList<Integer> levels = PolylineEncoder.decodeNumbers(lineLevels);
		LineFeature line = createLineFeature(id,points,levels);
		return hasBg ? addLine(line,width,color,7,color) : addLine(line,width,color);
	}
	
	/**
	 * Clears hasBg so any earlier background settings on a reused feature are not drawn.
	 */
	public LineFeature addLine(LineFeature line, int width, int color){
		line.width = width;
        line.color = color;   		
        line.hasBg = false;
        return addLine(line);
	}
	
	public LineFeature addLine(LineFeature line, int width, int color, int bgWidth, int bgColor){
		line.width = width;
        line.color = color;   		
        line.hasBg = true;
        line.bgWidth = bgWidth;
        line.bgColor = bgColor;
	    return addLine(line);
	}
	
	/**
	 * Every public addLine overload ends here; resetStyle runs after the width and color fields
	 * are assigned, and only then is the line handed to the map.
	 */
	private LineFeature addLine(LineFeature line){
		line.resetStyle();
        this.mapView.addLine(line);
	    return line;
	}
	
	public PolygonFeature addPolygon(String id, String polygonCoords,
			String levelStr){
			ArrayList<Coordinate> points = PolylineEncoder.decodePoints(polygonCoords, 0);
			ArrayList<Integer> levels = PolylineEncoder.decodeNumbers(levelStr);
			return addPolygon(id,points,levels);
	}
	
	/**
	 * Copies the lists into arrays for the map and uses a default polygon style; the point and
	 * level counts are passed through independently.
	 */
	public PolygonFeature addPolygon(String id, ArrayList<Coordinate> points,
			ArrayList<Integer> levels){
		Coordinate[] cs = new Coordinate[points.size()];
        for (int i = 0; i < points.size(); i++) {
            cs[i] = points.get(i);
        }
        int[] ls = new int[levels.size()];
        for (int i = 0; i < levels.size(); i++) {
            ls[i] = levels.get(i);
        }
        PolygonFeature.Style style = new PolygonFeature.Style();
        return mapView.addPolygon(cs, ls, style);
	}


	/**
	 * The title bar takes the top activity.titleH pixels. The cover spans the whole area,
	 * including the title bar. titleMoreLayout and m_myFavorite start 10 units (converted by
	 * ViewUtils.getPixel) above the title bar's bottom edge, so they overlap it slightly. The
	 * other overlays fill the area below the title bar.
	 */
	@Override
	public void onLayout(boolean changed,int l, int t, int r, int b) {
		//首先布置titlebar的布局
		titleBar.layout(l, 0, r, activity.titleH);
		//然后判断flush的状态
		if(showFlush)
		  flushView.layout(l, t+activity.titleH, r, b);
		//判断容器中是否有内容，如果有才布置
        if(hasContent) {
		  coverView.layout(l, t, r, b);
		  mapView.layout(l, t+activity.titleH, r, b);
		  titleMoreLayout.layout(l, t+activity.titleH-ViewUtils.getPixel(getContext(), 10), r, b);
		  toolLayout.layout(l, t+activity.titleH, r, b);	
		  infoFrame.layout(l, t+activity.titleH, r, b);	
		  tranficInfo.layout(l, t+activity.titleH, r, b);
		  inputView.layout(l, t+activity.titleH, r, b);
		  inputHintLayout.layout(l, t+activity.titleH, r, b);
		  m_myFavorite.layout(l, t+activity.titleH-ViewUtils.getPixel(getContext(), 10), r, b);
		}
	}
	
	public float getXScaleRate() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return DisplayUtils.getXScaleRate(display);
	}
	
	public float getYScaleRate() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return DisplayUtils.getYScaleRate(display);
	}


	/**
	 * 显示遮罩层
	 */
	public void showCover(boolean cover){
		coverView.setVisibility(cover?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * 显示周边搜索类型列表
	 */
	public void showAroundTypes(boolean show){
	    // Each true call builds a new view and dialog. A false call cancels the current dialog and
	    // drops the reference, and with no dialog open it does nothing.
	    if(show) {
	        aroundTypesView = new AroundTypesView(this);
	        aroundTypesDialog = new Dialog(getContext(),
	        		R.style.dialog);
	        aroundTypesDialog.setContentView(aroundTypesView);
	        aroundTypesDialog.show();
        } else if(aroundTypesDialog != null) {
			aroundTypesDialog.cancel();
			aroundTypesDialog = null;
        }
	}
	
	/**
	 * quit the app
	 */
	public void quit() {
        // OK finishes the activity; Cancel has an empty handler, so the dialog just closes.
        AlertDialog quitDialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.dialog_quit_title)
        .setMessage(R.string.dialog_quit_content)
        .setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		activity.finish();
        	}
        })
        .setNegativeButton(android.R.string.cancel, 
                new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        })
        .create();
        quitDialog.show();
	}
	
	/**
	 * 检查infoframe是否需要显示或隐藏
	 * @param fillInfoFrame 是否需要重新填充infoframe及进行相应的初始选中
	 */
	public void checkShowInfoFrame(boolean fillInfoFrame) {
		// Acts on the current result type. With no result, it hides the frame and clears map
		// features; otherwise it optionally redraws the result and shows the frame. Bus type 0
		// means transfer schemes and type 1 means stop/line results; other bus types, and types
		// with no case here, change nothing. Transfer and drive results open menu 0, and stop/line
		// results open menu 2.
		switch (currentType) {
		case keywordResult:
			if(keywordManager.poiResult == null) {
				infoFrame.setVisibility(View.INVISIBLE);
				removeDrawFeatures();
			} else {
				if(fillInfoFrame) {
					keywordManager.showPoiResult(false);
				}
				infoFrame.setVisibility(View.VISIBLE);
			}
			break;
		case busResult:
			int busType = inputView.getBusType();
			if(busType == 0) {
				if(busManager.transferResult == null || 
						busManager.transferResult.schema == null) {
					infoFrame.setVisibility(View.INVISIBLE);
					removeDrawFeatures();
				} else {
					if(fillInfoFrame) {
						busManager.showBusResult(false);
						if(busManager.stepBusTransfor != null) {
							// 这里是每次选择公交方案
							busManager.selectBusStep(busManager.stepBusTransfor, false);
						}
					}
					infoFrame.showMenu(0);
					infoFrame.setVisibility(View.VISIBLE);
				}
			} else if(busType == 1) {
				Log.i("debug","BusInputView.TYPE_LINE");
				if(!busManager.m_busStopAndLineManager.haveResult()) {
					infoFrame.setVisibility(View.INVISIBLE);
					removeDrawFeatures();
				} else {
					if(fillInfoFrame) {
						// Old features are cleared before recoverMap redraws the stop/line result,
						// so the previous drawing is not left on the map.
						removeDrawFeatures();
						busManager.m_busStopAndLineManager.recoverMap(false);
					}
					infoFrame.showMenu(2);
					infoFrame.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case driveResult:
			if(driveManager.driveResult == null) {
				infoFrame.setVisibility(View.INVISIBLE);
				removeDrawFeatures();
			} else {
				if(fillInfoFrame){
					driveManager.showDriveResult(false);
					// Re-selects the previously chosen drive step after the result is redrawn,
					// mirroring the bus transfer branch.
					if(driveManager.driveStep != null) {
						driveManager.selectDriveStep(driveManager.driveStep, false);
					}
				}
				infoFrame.showMenu(0);
				infoFrame.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}
	
	/**
	 * Removes the street-tip line and the long-press marker from the map, then each manager's own
	 * features. The field references themselves are kept; appClicked is what nulls pressedFeature.
	 */
	public void removeDrawFeatures() {
		//移除街道提示结果集的显示
		if(highlightLineFea != null) {
			mapView.removeLine(highlightLineFea);
		}
		//移除pin
		if(pressedFeature != null) {
			mapView.removePoint(pressedFeature);
		}
		
		keywordManager.clearMapFeatures();
		busManager.clearMapFeatures();
		driveManager.clearMapFeatures();
	}
	
    /**
     * 切换交通图层，返回切换之后的状态
     */
    public boolean layerTrafficClick() {
		// Toggles the traffic layer and its info view together and returns the new visibility,
		// true meaning traffic is now shown.
		if (mapView.isLayerVisable(MapView.LayerType.tranfic)) {
			unShowTranfic();
			return false;
		}
		else {
			showTranfic();
			return true;
		}
    }
    
    /**
     * Forwards the click to AppClickCtrl when it exists (onCitySelected passes null), then removes
     * and forgets any long-press marker.
     */
    public void appClicked(int[] no_hides){
		if (appClickCtrl != null) {
			appClickCtrl.clicked(no_hides);
		}
		if (pressedFeature != null) {
			mapView.removePoint(pressedFeature);
			pressedFeature = null;
		}
	}
	
	/**
	 * Replaces any previous long-press marker with a new "mark_point" feature at the coordinate.
	 * The marker is offset by -8 and its full height, and the pop is raised by that same height so
	 * it sits above the marker.
	 */
	public void longPressed(Coordinate coordinate) {
	    PoiNode node = new PoiNode();
        node.caption = "标记点";
        node.geo = coordinate;
	    
        if (pressedFeature != null) {
            mapView.removePoint(pressedFeature);
        }
        
        // 添加新地图标记 
         Drawable drawable = getResources().getDrawable(R.drawable.marker);
        StateListDrawable styles = Style.createPointStyle(
                drawable,
                drawable, drawable);
        pressedFeature = new PointFeature("mark_point", new Point(
                node.geo.getX(), node.geo.getY()), styles, 
                -8, -drawable.getIntrinsicHeight(),
                getContext());
        mapView.addPoint(pressedFeature);
        popCtrl.showPoiNodePop(node, 0, drawable.getIntrinsicHeight(), true, true);
    }
	
	/**
	 * Runs on the DownWorker looper. For a favorite update, msg.obj must be a QueryParams whose
	 * startDesc is used as the favorite id; a null reply leaves the favorites unchanged, and
	 * anything else is parsed and pushed to MyFavorite.
	 */
	public class DownHandler extends Handler {
		
		public DownHandler(Looper looper, DrawHandler drawHandler) {
			super(looper);
		}
		
		// 查询结果处理
		@Override
		public void handleMessage(Message msg) {
			int whatMsg = msg.what;
			switch (whatMsg) {
			case SEARCH_KEYWORD_FAVORITE_UPDATE:
				QueryParams queryParam = (QueryParams) msg.obj;
				String fav_res = BeanStore.mapQuery.favoriteSearchById(queryParam.startDesc);
				if(fav_res != null) {
	                MyFavorite.updateFavoritePois(ParseTools.parseFavoritePoiUpdate(fav_res));
	            }
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	class DrawHandler extends Handler {
		
		public DrawHandler(Looper looper) { 
			super(looper);
		}
	
		@Override
	    public void handleMessage(Message msg) {
	        int what_msg=msg.what;
	    }
	}
	
	/**
	 * The null check covers a layout whose createMapLayout never ran.
	 */
	public void recycle(){
		if (mapView != null) {
			mapView.recycal();
		}
	}
	
	public void stopGainLocation() {
		if (locationCtrl != null) {
			locationCtrl.stopGain();
		}
	}
	
	/**
	 * Besides setting the keyword text, this hides the soft keyboard using the edit field's window
	 * token.
	 */
	public void setTitleBarText(String text){
		inputView.setKeywordTxt(text);
		InputMethodManager imm = (InputMethodManager)inputView.getKeywordEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputView.getKeywordEditText().getWindowToken(), 0);
	}
	
	/**
	 * The tipsSelect overloads forward unchanged to InputView, so their meaning for each state is
	 * defined there.
	 */
	public void tipsSelect(int state, String cityName) {
		inputView.tipsSelect(state, cityName);
	}
	public void tipsSelect(int state, String name, String uid) {
		inputView.tipsSelect(state, name, uid);
	}
	public void tipsSelect(int state, Point geo) {
		inputView.tipsSelect(state, geo);
	}
	public void tipsSelect(int state, String name, String addr,Coordinate geo) {
		inputView.tipsSelect(state, name, addr,geo);
	}

	/**
	 * Logs the selection, zooms to the city's point and level, and updates the title. With
	 * clearMap, the current keyword or bus result is discarded and its features removed, while
	 * drive results are left as they are. Without clearMap, the title bar's bus city selection is
	 * called instead. The closing appClicked(null) also drops any long-press marker.
	 */
	public void onCitySelected(City city, boolean clearMap) {
		HashMap<String, String> m = new HashMap<String, String>();
        m.put("event", "titleSelectCity");
        m.put("cityname", city.getName());
        BeanStore.sendLog(m);	
        
		// reset for the current operation
		mapView.zoomTo(city.getX(), city.getY(), (byte) city.getLevel());
		currentCity = city.getName();
		titleBar.setPlace(city);
		if(clearMap) {
			switch (currentType) {
			case keywordResult:
				keywordManager.poiResult = null;
				infoFrame.setVisibility(View.INVISIBLE);
				removeDrawFeatures();
				break;
			case busResult:
				int busType = inputView.getBusType();
				if(busType == 0) {
					busManager.transferResult = null;
				} else if(busType == 1){
					busManager.m_busStopAndLineManager.clearUp();
				}
				infoFrame.setVisibility(View.INVISIBLE);
				removeDrawFeatures();
				break;
			}
		} else {
			titleBar.selectBusCity();
		}

      appClicked(null);
	}	
	
	public MainTitleBar getTitleBar() {
		return titleBar;
	}
	public ToolLayout getToolLayout() {
		return toolLayout;
	}
	public InfoFrame getInfoFrame() {
		return infoFrame;
	}
	public MapView getMapView() {
		return mapView;
	}
	public InputHintLayout getInputHintLayout() {
		return inputHintLayout;
	}
	public InputView getInputView() {
		return inputView;
	}
	public PopView getPopView() {
		return popCtrl.popView;
	}
	public Point getMapCenter() {
		return mapView.getCenter();
	}

	
	/**
	 * Each call builds a fresh view and dialog. Cancelling the dialog, by the user or through
	 * hideInterimResult, runs the listener, which cancels the interim view.
	 */
	public void showInterimResult(InterimResult interimResult, int type) {
		interimView = new InterimView(activity,this);
		interimView.setInterimRes(interimResult,type);
		interimViewDialog = new Dialog(getContext(),
				R.style.dialog);
		interimViewDialog.setContentView(interimView);
		interimViewDialog.show();
		interimViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				if (interimView != null) {
					interimView.cancel();
				}
			}
		});
	}

	public void hideInterimResult() {
		// Dialog.cancel fires the OnCancelListener set in showInterimResult, so the interim view
		// is cancelled as well.
		if (interimViewDialog != null) {
			interimViewDialog.cancel();
			interimViewDialog = null;
		}
	}
	
    public void updateGpsLocationWithoutDirection(Point point) {
        mapView.setGPSLocation(point);
        updateGpsAnimation(true);
    }
    
    /**
     * Bound to the main looper; message 0 maps to isPoint true and any other value to false.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
    	@Override
    	public void handleMessage(Message msg) {
    		updateGpsAnimationInUIThread(msg.what == 0 ? true : false);
    	}
    };
    
    public void updateGpsAnimation(boolean isPoint) {    	
    	// Calls from other threads are posted to the main-looper handler, because starting the
    	// drawable must happen on the UI thread.
    	if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
    		if (isPoint) {
    			handler.sendEmptyMessage(0);
    		} 
    		else {
    			handler.sendEmptyMessage(1);
    		}
    	} 
    	else {
    		updateGpsAnimationInUIThread(isPoint);
    	}
    }
    
    private void updateGpsAnimationInUIThread(boolean isPoint) {    	
    	Toast.makeText(activity.getApplicationContext(), "isPoint=" + isPoint, 0);
		// The GPS point's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable ani = (AnimationDrawable)mapView.getGpsView().gpsPoint.getBackground();
		ani.start();
		Log.i("POWER", "ani.start 2");
    }
    
    /**
	 * log when click on a point feature which is POI
	 */
	public void logClickPointFeature(String template, String dataId, String caption, String uid) {
		Map<String, String> m = new HashMap<String, String>();
    	m.put("event", template);
    	if(dataId!= null) {
    		m.put("dataId", dataId);
    	}
    	m.put("caption", caption);
    	if(uid != null) {
    		m.put("uid", uid);
    	}
    	BeanStore.sendLog(m);
	}
    
	/**
	 * Level 18 disables zoom-in and level 0 disables zoom-out; for any level in between, both
	 * flags are passed as false.
	 */
	public void checkLevel() {
        int l = mapView.getLevel();
        toolLayout.disableZoomIn(l==18);
        toolLayout.disableZoomOut(l==0);
	}

	@Override
	public View getView() {
		return this;
	}
	
	@Override
    public void afterAssembled() {
        if(mapView != null) {
            mapView.refreshMap();
        }
    }
	
	@Override
	public void dispose() {
		if (mapView != null) {
            mapView.recycal();
        }
	}
	
}
