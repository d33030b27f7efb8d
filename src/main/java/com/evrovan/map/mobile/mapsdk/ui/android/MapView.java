/*
 * Hosts an Android map as a RelativeLayout: it keeps the view state in a TileSource, which holds
 * the map point shown at the center and the zoom level. On top of that it stacks a MapLayerGroup
 * for tiles, features, GPS and pop-ups, with a LogoLayer above it, and starts background updaters
 * for traffic and place. Calls such as zoomTo, moveTo, drag and the pinch callbacks change that
 * state first and then ask the layer group to animate or refresh. MapListener objects hear about
 * clicks, zooms, place changes and idle moments. Screen and map coordinates convert through the
 * geo-per-pixel value the layer group reports, and tile work runs on lazily made thread pools that
 * recycal disposes.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.geometry.util.Convertor;
import com.evrovan.map.mobile.ioc.utils.BeanUtils;
import com.evrovan.map.mobile.ioc.utils.StringUtils;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.jni.JniWrapper;
import com.evrovan.map.mobile.mapsdk.log.Logger;
import com.evrovan.map.mobile.mapsdk.util.DisplayUtils;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Layout;
import com.evrovan.map.mobile.model.Pyramid;
import com.evrovan.map.mobile.model.io.MobilePyramid;
import com.evrovan.map.mobile.utils.android.contr.IocApplication;
import com.evrovan.map.mobile.utils.android.utils.SimpleThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

public class MapView extends RelativeLayout {
private static final String TAG = "MapView";

	/**
	 * Values for setLogoType; logoType starts as LOGO_PHONE.
	 */
	public static final int LOGO_PAD =0;
	public static final int LOGO_PHONE =1;
	
	/**
	 * Layer kinds with bit values: geo is 0 and the others are the single bits 1, 2 and 4.
	 * getLayerState ORs the visible ones into one int and setLayerState tests them back; geo is
	 * implied whenever the satellite bit is clear.
	 */
	public  enum LayerType{
		geo(0),satellite(1),tranfic(2),satellite_road(4);
		private int value;
		LayerType(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
	
	/**
	 * Handles messages on the Looper it is built with; initView binds it to the main looper, so
	 * tile views are touched on the UI thread.
	 */
	class DrawHandler extends Handler{
		public DrawHandler(Looper looper) {
			super(looper);		
		}
		
		/**
		 * msg.obj must be the TileView whose bitmap is ready, since it is cast without a check.
		 * The tile is shown, its fade begins, and the whole layer group is invalidated so it
		 * redraws.
		 */
		@Override
		public void handleMessage(Message msg) {
			TileView tile = (TileView) msg.obj;
			tile.showBitmap();
			tile.startFade();			
			layers.invalidate();
		}
	}	
	
	/**
	 * Child view holding every map layer; onLayout lays it out, extended beyond this view by the
	 * layers edge on each side.
	 */
	public MapLayerGroup layers;

	/**
	 * originX/originY is the map point drawn at the view center, and zoomLevel indexes the
	 * pyramid.
	 */
	public TileSource state;
	public DrawHandler drawHandler;
	public Pyramid pyramid;
	Bitmap tileNotFoundBitmap;
	private Context context;
	/**
	 * Written only through setTileBound, which maps left/top/right/bottom to minX/minY/maxX/maxY.
	 */
	public Bound tileBound = new Bound(0, 0, 0, 0);
	PlaceUpdater cityUpdater;
	/**
	 * A HashSet, so adding the same listener twice registers it once.
	 */
	Set<MapListener> mapListeners = new HashSet<MapListener>();
	/**
	 * Becomes true after the first onLayout has sent onMapInitOver; zoomTo checks it, so it only
	 * pans at the same level once the view has a size.
	 */
	private boolean inited = false;
	private LogoLayer logoLayer;
	/**
	 * Padding set by setInitBound and read by onLayout to fit the initial bound inside the
	 * unpadded area.
	 */
	private int paddingLeft = 0, paddingTop = 0, paddingRight = 0,
				paddingBottom = 0;
	Place currentPlace = null;
	int logoType = LOGO_PHONE;
	float rulerExpectMinPixelWidthRate = 0.12f;
	float rulerExpectMaxPixelWidthRate = 0.24f;
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Place getCurrentPlace() {
		return currentPlace;
	}

	public void setTileNotFound(Bitmap tileNotFoundBitmap) {
		this.tileNotFoundBitmap = tileNotFoundBitmap;
	}

	/**
	 * Builds the pyramid from the given scale rates and starts at the given center and level.
	 */
	public MapView(Activity context, float xScale, float yScale, int originX,
			int originY, byte zoomLevel) {
		this(context, MobilePyramid.getInstance(xScale,yScale), originX, originY,
				zoomLevel, 1);
	}

	/**
	 * Fixed at 1.0 here, so getLayersEdgeWidth/Height return 0 and the layer group exactly covers
	 * this view.
	 */
	private float layersScaleFactor = 1.0f;

	/**
	 * Every pool made by createThreadPool is kept here so recycal can dispose it; the list is used
	 * under its own monitor.
	 */
	private ArrayList<SimpleThreadPool> threadPools = new ArrayList<SimpleThreadPool>();
	/**
	 * True from startMultiTouch until endMultiTouch or a one-finger drag; scaleMultiTouch ignores
	 * calls while it is false.
	 */
	private boolean isMultiTouching = false;

    /**
     * Takes scale rates from the activity's default display and starts at a fixed center and level
     * 10.
     */
    public MapView(Activity contexty) {
		this(contexty,DisplayUtils.getXScaleRate(contexty
				.getWindowManager().getDefaultDisplay()), DisplayUtils
				.getYScaleRate(contexty.getWindowManager()
						.getDefaultDisplay()), 12953250, 4825375, (byte) 10);
	}

	/**
	 * Every constructor path ends in initView, which sets up the state, layers and updaters.
	 */
	public MapView(Context context, Pyramid pyramid, int originX, int originY,
			byte zoomLevel, float layersScaleFactor) {
		super(context);
	

		initView(context, pyramid, originX, originY, zoomLevel);
	}

	public void setGPSAccuracy(float binarycodedecimal) {
		layers.gpsView.setAccuracy(binarycodedecimal);
	}

	/**
	 * Handles only attributes whose name starts with "this."; the rest of the name, after those
	 * five characters, is the property handed to BeanUtils.inject. A value that starts, after
	 * optional spaces, with '$' names a bean fetched from the IocApplication; any other value is
	 * injected as the raw string. For example this.debugMode="$x" injects bean x as debugMode. A
	 * failed injection, or a '$' value when the application context is not an IocApplication,
	 * throws RuntimeException.
	 */
	private void injectAttributes(AttributeSet attrs) {
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attr = attrs.getAttributeName(i);
			if (attr == null || !attr.startsWith("this.")) {
				continue;
			}
			String value = attrs.getAttributeValue(i);
			if (null == value) {
				continue;
			}
			boolean inject = false;
			if (value.matches("\\s*\\$.*")) {
				String bean = value.substring(value.indexOf("$") + 1);
				Context ctx = getContext().getApplicationContext();
				if (ctx instanceof IocApplication) {
					IocApplication app = (IocApplication) ctx;
					Object ref = app.getBean(bean);
					inject = BeanUtils.inject(this, attr.substring(5), ref);
				} else {
					throw new RuntimeException("can not inject bean ref " + attr
							+ " to class " + getClass()
							+ " without IocApplication");
				}
			} else {
				inject = BeanUtils.inject(this, attr.substring(5), value);
			}
			if (!inject) {
				throw new RuntimeException("can not inject attribute " + attr
						+ " to class " + getClass());
			}
		}
	}
     
	/**
	 * Inflation path. The context must be an Activity, since it is cast to reach the display. The
	 * xscale and yscale attributes override the display rates unless missing or exactly "0"; text
	 * that is not a float throws NumberFormatException. Attributes are injected only after
	 * initView, so injected values replace the defaults it set.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		float xscale = DisplayUtils
				.getXScaleRate(((Activity) context).getWindowManager()
						.getDefaultDisplay());
		float yscale = DisplayUtils
				.getYScaleRate(((Activity) context).getWindowManager()
						.getDefaultDisplay());
		String attr = attrs.getAttributeValue(null, "xscale");
		if (attr != null && !"0".equals(attr)) {
			xscale = Float.parseFloat(attr);
		}
		attr = attrs.getAttributeValue(null, "yscale");
		if (attr != null && !"0".equals(attr)) {
			yscale = Float.parseFloat(attr);
		}
		Pyramid pyramid = MobilePyramid.getInstance(xscale, yscale);
		initView(((Activity) context), pyramid, 12953250, 4825375, (byte) 10);
		injectAttributes(attrs);
	}

     /**
      * 
     * @param context    上下文  
     * @param xScale  x轴缩放倍率
     * @param yScale  Y轴缩放倍率 
     * @param bound  指定初始化时的边界
      */
	public MapView(Activity context,float xScale,float yScale,Bound bound) {
		// Starts at the bound's center and level 0, then stores initBound so onLayout, once the
		// size is known, picks the fitting level and re-centers. The coordinate sum is cast to int
		// before halving, so min 10.5 and max 11 give 21 / 2 = 10.
		this(context,  xScale,yScale, (int) (bound.getMinX()+bound.getMaxX())/2,
				 (int) (bound.getMinY()+bound.getMaxY())/2,
				(byte) 0);
		initBound = bound;
	}
    
    
	public MapView(Activity context, Pyramid pyramid, int originX, int originY,
			byte zoomLevel) {
		this(context, pyramid, originX, originY, zoomLevel, 1);
	}

	/**
	 * Changes the level only: nothing is refreshed and no listener is told, unlike zoomTo.
	 */
	public void setLevel(byte level){
		this.state.zoomLevel=level;
	}
	
	/**
	 * Same as setLevel but takes an int; values outside the byte range wrap in the cast.
	 */
	public void setLayer(int level) {
		this.state.zoomLevel = (byte) level;

	}

	/**
	 * updateRuler and refreshLogo call into logoLayer, so they must run after it is created.
	 * layers is added before logoLayer, so the logo layer draws above the map.
	 */
	private void initView(Context context, Pyramid pyramid, int originX,
			int originY, byte zoomLevel) {	
		// The native data path is a fixed folder under the external storage directory, set before
		// any layer is built.
		JniWrapper.init( new File(Environment.getExternalStorageDirectory(),"SogouMap/MapData").getAbsolutePath());
		this.context = context;
		setBackgroundColor(Color.rgb(239, 235, 231));
		drawHandler = new DrawHandler(Looper.getMainLooper());
		this.pyramid = pyramid;
		state = new TileSource(originX, originY, zoomLevel);
		layers = new MapLayerGroup(getContext(), this);
		setFocusable(true);
		setFocusableInTouchMode(true);
        // Both updaters start before the first layout, each on its own daemon thread.
        startTranficUpdater();
        startCityUpdater();
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
       
		addView(layers,params);
		logoLayer = new LogoLayer(getContext(), this);
		addView(logoLayer,params);

		initGesture();
		updateRuler();
		refreshLogo();
		updateActionTime();
	}

	/**
	 * Creates the place updater only when none exists; the daemon flag keeps its thread from
	 * holding the process open.
	 */
	private void startCityUpdater() {
		if(this.cityUpdater == null){
			cityUpdater = new PlaceUpdater(MapView.this);
			new Thread(cityUpdater) {
				{
					setName("CityUpdater");
					setDaemon(true);
				}
			}.start();
		}
	}

	/**
	 * 地图事件处理对象，供处理器回到所属地图视图
	 */
	abstract class MapViewListenerHub implements TranficUpdater.TranficUpdateListener {
		/**
		 * Gives anonymous subclasses, such as the listener in startTranficUpdater, a direct
		 * reference to this view.
		 */
		final MapView mapView = MapView.this;
	}

	/**
	 * Unlike startCityUpdater this always makes a new updater and thread, so the later callers
	 * (getTranficUpdater, refreshMap) check for null first.
	 */
	private void startTranficUpdater() {
		tranficUpdater = new TranficUpdater();
		tranficUpdater.setListener(new MapViewListenerHub() {
			// The handler is bound to the main looper, so the update time is processed on the UI
			// thread whatever thread calls onTranficUpdate.
			private Handler handler = new TranficHandler(this, Looper.getMainLooper());
			@Override 
			public void onTranficUpdate(Date time) {
				// Message.obtain takes a pooled message already targeted at handler; the time
				// travels in obj.
				Message msg = Message.obtain(handler);
				msg.obj = time;
				handler.sendMessage(msg);
			}
		});
		new Thread(tranficUpdater) {
			{
				setName("TranficUpdater");
				setDaemon(true);
			}
		}.start();
	}

	/**
	 * Delegates to logoLayer, which must already exist.
	 */
	public void updateRuler() {
		logoLayer.updateScale();
	}
	
	/**
	 * @param type MapView#LOGO_PAD 或 MapView#LOGO_PHONE
	 */
	public void setLogoType(int type){
		this.logoType = type;
	}
	
	public float getRulerExpectMinPixelWidthRate() {
		return rulerExpectMinPixelWidthRate;
	}

	public void setRulerExpectMinPixelWidthRate(float rulerExpectMinPixelWidthRate) {
		this.rulerExpectMinPixelWidthRate = rulerExpectMinPixelWidthRate;
	}

	public float getRulerExpectMaxPixelWidthRate() {
		return rulerExpectMaxPixelWidthRate;
	}

	public void setRulerExpectMaxPixelWidthRate(float rulerExpectMaxPixelWidthRate) {
		this.rulerExpectMaxPixelWidthRate = rulerExpectMaxPixelWidthRate;
	}

	/**
	 * 设置屏幕中心点
	 * @param center
	 */
	public void setLocationOfMapCenter(Coordinate center){
		// A null center leaves the view where it is; coordinates are truncated to int and nothing
		// is refreshed here.
		if(center!=null){
			this.state.originX=(int) center.getX();
			this.state.originY=(int)center.getY();
		}
		   
	}
	
	/**
	 * 设置屏幕中心点
	 * @param center
	 */
	public void setMapCenter(Coordinate center) {
		if (center != null) {
			this.state.originX = (int) center.getX();
			this.state.originY = (int) center.getY();
		}
	}

	public void setMapCenter(int x, int y) {
		this.state.originX = x;
		this.state.originY = y;
	}

	public void clearGPSLocation() {
		layers.clearGpsPoint();
	}

	/**
	 * 设置GPS位置点
	 * @param point
	 */

	public void setGPSLocation(Point point) {
		// The point's z carries the heading, as convertLocationToCoor stores the bearing there. A
		// null point skips the heading but is still passed on to setGpsPoint.
		if(point!=null){
			Log.d("location", "x:"+point.getX()+" y:"+point.getY()+" z:"+point.getZ());
			layers.setGpsDirection(point.getZ());
		}	
		layers.setGpsPoint(point);	
	}

	/**
	 * 设置GPS方向
	 * 
	 * @param dir
	 */
	public void setGpsDirection(float dir) {
		layers.setGpsDirection(dir);
		return;
	}

	private MapGesture2 mapGesture;

	/**
	 * 初始化触摸处理
	 */
	private void initGesture() {
		// Created once in initView; onTouchEvent forwards every event to it.
		mapGesture = new MapGesture2(this);
	}

	/**
	 * 添加地图监听器
	 * 
	 * @param listener
	 */
	public void addMapListener(MapListener listener) {
		mapListeners.add(listener);
	}

	/**
	 * 移除地图监听器 * @param listener
	 */
	public void removeMapListener(MapListener listener) {
		mapListeners.remove(listener);
	}

	/**
	 * 添加点要素
	 * 
	 * @param point
	 */
	public void addPoint(PointFeature point) {
		layers.tempDrawableLayer.addPoint(point);
	}

	/**
	 * 添加PointFeature view
	 * 
	 * @param view
	 */
	public PointFeature addPoint(int x, int y, View view) {
		// Default size 48 by 48 with offsets -1 and -1, the same offsets the w/h overload uses.
		PointFeature p = new PointFeature(x, y, 48, 48, -1, -1, view,
				getContext());
		layers.tempDrawableLayer.addPoint(p);
		return p;
	}

	public PointFeature addPoint(int x, int y, int w, int h, View view) {
		PointFeature p = new PointFeature(x, y, w, h, -1, -1, view, getContext());

		layers.tempDrawableLayer.addPoint(p);
		return p;
	}

	public PointFeature addPoint(int x, int y, int w, int h, int ox, int oy,
			View view) {
		PointFeature p = new PointFeature(x, y, w, h, ox, oy, view, getContext());
		layers.tempDrawableLayer.addPoint(p);
		return p;
	}

	/**
	 * Size comes from the view's current width and height, which are 0 if it has not been laid out
	 * yet.
	 */
	public PointFeature addPoint(Coordinate pos, View view) {
		PointFeature p = new PointFeature((int) pos.getX(), (int) pos.getY(),
				view.getWidth(), view.getHeight(), -1, -1, view, getContext());
		layers.tempDrawableLayer.addPoint(p);
		return p;
	}

	public PointFeature addPoint(Coordinate pos, int w, int h, int ox, int oy,
			View view) {
		PointFeature p = new PointFeature((int) pos.getX(), (int) pos.getY(), w,
				h, ox, oy, view, getContext());
		layers.tempDrawableLayer.addPoint(p);
		return p;
	}

	public void removePoint(PointFeature point) {
		layers.tempDrawableLayer.removePoint(point);
	}

	public void removeAllPoints() {
		layers.tempDrawableLayer.removeAllPoints();
	}

	/**
	 * Polygons go to featureLayer, while points go to tempDrawableLayer and lines to
	 * drawableLayer; removeAllFeature clears all three.
	 */
	public PolygonFeature addPolygon(Coordinate points[], int colors[], PolygonFeature.Style style){
		PolygonFeature p = new PolygonFeature(layers.featureLayer, points, colors, style);
		layers.featureLayer.addFeature(p);
		return p;
	}	
	
	public void removePolygon(PolygonFeature point) {
		layers.featureLayer.removeFeature(point);
	}
	
	/**
	 * 添加一条线
	 * 
	 * @param line
	 */
	public void addLine(LineFeature line) {
		layers.drawableLayer.addLine(line);
	}

	/**
	 * 移除一条增加的线
	 * 
	 * @param line
	 */
	public void removeLine(LineFeature line) {
		layers.drawableLayer.removeLine(line);
	}

	/**
	 * 获取一条线
	 * 
	 * @param number
	 */
	public LineFeature getLine(String number) {
		return layers.drawableLayer.getLine(number);
	}

	/**
	 * 移除增加的线、点与面
	 */
	public void removeAllFeature() {
		layers.drawableLayer.removeAllLines();
		layers.tempDrawableLayer.removeAllPoints();
		layers.featureLayer.removeAllFeatures();
	}

    private Bound initBound = null;

	/**
	 * The one-time initial fit runs first, because it needs the final size before the layers are
	 * placed.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (this.initBound != null) {
			int width = right - left;
			int height = bottom - top;
			// Fits initBound into the area left after padding, then shifts the center so the bound
			// sits in the middle of that area. With width 1080, paddingLeft 100 and paddingRight
			// 0, vW is 980 and the shift is 100 + 490 - 540 = 50 pixels converted to map length,
			// so the bound center shows 50 pixels right of the view center. Y uses paddingBottom
			// because map y grows upward. initBound is cleared afterwards, so later layouts keep
			// the current view.
			int vW = width - this.paddingLeft - this.paddingRight;
			int vH = height - this.paddingTop - this.paddingBottom;
			byte level = getLevelByBound(this.initBound, vW, vH);
			this.state.zoomLevel = level;
			int centerX = Math.round((this.initBound.getMaxX() + this.initBound
					.getMinX()) / 2);
			this.state.originX = (centerX - (int) (convertScreenLengthToGeo(this.paddingLeft) 
					+ convertScreenLengthToGeo(vW / 2.0f) - convertScreenLengthToGeo(width / 2.0f)));
			int centerY = Math.round((this.initBound.getMaxY() + this.initBound
					.getMinY()) / 2);
			this.state.originY = (centerY - (int) (convertScreenLengthToGeo(this.paddingBottom) 
					+ convertScreenLengthToGeo(vH / 2.0f) - convertScreenLengthToGeo(height / 2.0f)));
			this.initBound = null;
		}
		// Layers are laid out larger than the view by the edge on every side; with the scale
		// factor at 1.0 the edge is 0.
		int leftR = getLayersEdgeWidth();
		int topR = getLayersEdgeHeight();
		int widthR = getWidth();
		int heightR = getHeight();
		layers.layout(-leftR, -topR, widthR + leftR, heightR + topR);
		logoLayer.layout(-leftR, -topR, widthR + leftR , heightR + topR);
		// Traffic is re-requested only when the layout changed and traffic is shown.
		if ((changed) && (this.layers.trafficLayer.getVisibility() == View.VISIBLE)) {
			getTranficUpdater().setBoundAndNotify(getBound());
		}
		updateActionTime();
		// Only a new size changes the ruler here (zooming updates it directly); updating it on
		// every pass would request a new layout from within each layout, without end.
		if (changed) {
			updateRuler();
		}
		// Fires onMapInitOver once, on the first layout, then marks the view inited.
		if (!inited) {
	    	Iterator<MapListener> ite = mapListeners.iterator();
	    	while (ite.hasNext()) {
	    		MapListener listener = ite.next();
				if (listener != null)
	    			listener.onMapInitOver();
	    	}
			inited = true;
		}
	}

	private TranficUpdater tranficUpdater;

	/**
	 * Recreates the traffic updater on demand, for example after recycal has nulled it.
	 */
	private TranficUpdater getTranficUpdater() {
		if(tranficUpdater == null){
			startTranficUpdater();
		}
		return tranficUpdater;
	}

	/**
	 * 获取当前的地图使用的layer
	 * 
	 * @return
	 */
	public Layer getCurrentLayer() {
		// Pyramid layer for the current level; the Ori getters below read its layout.
		return pyramid.getLayer(state.zoomLevel);
	}

	/**
	 * 按照事件偏移地图
	 * @param dx 
	 * @param dy 
	 */
	public void touchdrag(float dx, float dy) {
		// A one-finger drag ends the multi-touch state, so late scale callbacks are ignored.
		isMultiTouching = false;
		dragBy(dx, dy);
	}
	
	/**
	 * 按照事件偏移地图
	 * @param dx 
	 * @param dy 
	 */
	public void drag(float dx, float dy) {
		isMultiTouching = false;
		dragBy(dx, dy);
	}

    /**
     * 按照像素距离拖动地图
     * @param dx
     * @param dy
     */
	void dragBy(float dx, float dy) {
		// Converts the pixel delta into map units; y is subtracted because screen y grows down
		// while map y grows up. With pw 2.0 and dx 10, origin x rises by 20; with ph 2.0, dy 10
		// lowers origin y by 20. The layers are then shifted by the same pixels.
		float pw = getPixelGeoWidth();
		float ph = getPixelGeoHeight();
		float oldOriginX = state.originX;
		float oldOriginY = state.originY;
		int newOriginX = Math.round(oldOriginX + pw * dx);
		int newOriginY = Math.round(oldOriginY - ph * dy);
		state.setOriginX(newOriginX);
		state.setOriginY(newOriginY);
		layers.notifyMapMove(dx, dy);
	}

	/**
	 * Map units per screen pixel at the current scale, as reported by the layer group; the
	 * screen/map conversions multiply or divide by it.
	 */
	public float getPixelGeoWidth() {
		return layers.getMapPixelWidth();
	}
	
	public float getPixelGeoHeight() {
		return layers.getMapPixelWidth();
	}
	
	/**
	 * Takes the map offset from the center, divides it by geo-per-pixel and applies it around the
	 * view center. With origin (1000, 1000), 2 units per pixel and an 800 by 600 view, map point
	 * (1100, 1100) gives px = 400 + 50 = 450 and py = 300 - 50 = 250, so higher map y means
	 * smaller screen y.
	 */
	public Point convertGeoToScreen(float x, float y) {
		float dx = state.originX - x;
		int px = getWidth() / 2 - Math.round(dx / getPixelGeoWidth());
		float dy = state.originY - y;
		int py = getHeight() / 2 + Math.round(dy / getPixelGeoHeight());
		return new Point(px, py);
	}
	
	/**
	 * Same as the x part of convertGeoToScreen plus the layers edge, giving a coordinate inside
	 * the layer group.
	 */
	public int convertMapXToLayers(float x) {
		float dx = state.originX - x;
		float sx = getWidth() / 2 - Math.round(dx / getPixelGeoWidth());
		int ox = (int) toLayersX(sx);
		return ox;
	}
	
	/**
	 * Uses the given origin instead of the current center.
	 */
	public int convertMapXToLayers(float x, int mapOriginX, int topLeftX) {
		float dx = mapOriginX - x;
		float sx = getWidth() / 2 - Math.round(dx / getPixelGeoWidth());
		int ox = (int) toLayersX(sx);
		return ox;
	}

	public int convertMapYToLayers(float y) {
		float dy = state.originY - y;
		int sy = getHeight() / 2 + Math.round(dy / getPixelGeoHeight());
		int oy = (int) toLayersY(sy);
		return oy;
	}
	
	public int convertMapYToLayers(float y, int mapOriginY, int top) {
		float dy = mapOriginY - y;
		int sy = getHeight() / 2 + Math.round(dy / getPixelGeoHeight());
		int oy = (int) toLayersY(sy);
		return oy;
	}
	
	/**
	 * The layer group is laid out at minus the edge, so adding the edge turns a view coordinate
	 * into a layer coordinate.
	 */
	private float toLayersX(float x) {
		x += getLayersEdgeWidth();
		return x;
	}
	
	private float toLayersY(float y) {
		y += getLayersEdgeHeight();
		return y;
	}

	/**
	 * Centers on the bound's midpoint and picks the level that fits it into the whole view,
	 * ignoring padding. Listeners hear onZoomStart before the layers refresh. cityUpdater must not
	 * be null here, since wakeUp is called on it directly.
	 */
	public void zoomToBound(Bound bound) {
		state.originX = Math.round((bound.getMaxX() + bound.getMinX()) / 2);
		state.originY = Math.round((bound.getMaxY() + bound.getMinY()) / 2);
		byte level = getLevelByBound(bound);
		state.zoomLevel = level;
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onZoomStart();
		}
		layers.resetTileSize();
		layers.refreshAllLayers(true, false, true);
		cityUpdater.wakeUp();
	}

	/**
	 * Same fit as onLayout's initial bound, using explicit padding and the current size; width and
	 * height are 0 before layout.
	 */
	public void zoomToBound(Bound bound, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		int width = getWidth();
		int height = getHeight();
		int vW = width - paddingLeft - paddingRight;
		int vH = height - paddingTop - paddingBottom;
		byte level = getLevelByBound(bound, vW, vH);
		this.state.zoomLevel = level;
		layers.resetTileSize();
		int centerX = Math
				.round((bound.getMaxX() + bound.getMinX()) / 2);
		this.state.originX = (centerX - (int) (convertScreenLengthToGeo(paddingLeft) + convertScreenLengthToGeo(vW / 2.0f) - convertScreenLengthToGeo(width / 2.0f)));
		int centerY = Math
				.round((bound.getMaxY() + bound.getMinY()) / 2);
		this.state.originY = (centerY - (int) (convertScreenLengthToGeo(paddingBottom) + convertScreenLengthToGeo(vH / 2.0f) - convertScreenLengthToGeo(height / 2.0f)));

		Iterator ite = this.mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = (MapListener) ite.next();
			listener.onZoomStart();
		}
		this.layers.refreshAllLayers(true, false, true);
		cityUpdater.wakeUp();
	}

	/**
	 * Once laid out, a call at the current level only pans, through moveTo. Otherwise the center
	 * and level are set at once, a running fly is ended by zeroing flyStartTime, tiles are resized
	 * and all layers refresh. Before the first layout even the same level takes this second path.
	 */
	public void zoomTo(int x, int y, int z) {
		if (z == state.zoomLevel && inited) {
			moveTo(x, y);
		} else {
			state.originX = x;
			state.originY = y;
			state.zoomLevel = (byte) z;
			Iterator<MapListener> ite = mapListeners.iterator();
			while (ite.hasNext()) {
				MapListener listener = ite.next();
				listener.onZoomStart();
			}
			layers.flyStartTime = 0;
			layers.resetTileSize();
			layers.refreshAllLayers(true, false, true);
			updateActionTime();
		}
	}

	/**
	 * Byte twin of the int version, with identical steps.
	 */
	public void zoomTo(int x, int y, byte z) {
		if (z == state.zoomLevel && inited) {
			moveTo(x, y);
		} else {
			state.originX = x;
			state.originY = y;
			state.zoomLevel = z;
			Iterator<MapListener> ite = mapListeners.iterator();
			while (ite.hasNext()) {
				MapListener listener = ite.next();
				listener.onZoomStart();
			}
			layers.flyStartTime = 0;
			layers.resetTileSize();
			layers.refreshAllLayers(true, false, true);
			updateActionTime();
		}
	}

	private Executor readBaseExecutor;

	/**
	 * Lazily creates a one-thread pool and reuses it until recycal clears it or the setter
	 * replaces it.
	 */
	public Executor getReadBaseExecutor() {
		if(readBaseExecutor == null){
			readBaseExecutor = createThreadPool(1, 1, "ReadBaseThreadPool");
		}
		return readBaseExecutor;
	}

	/**
	 * Registration is synchronized on the list, matching the disposal loop in recycal; executors
	 * passed to the setters are never added, so recycal does not dispose them.
	 */
	private Executor createThreadPool(int core, int max, String name) {
		SimpleThreadPool executor = new SimpleThreadPool();
		executor.setCorePoolSize(core);
		executor.setMaxPoolSize(max);
		executor.setName(name);
		synchronized (threadPools) {
			threadPools.add(executor);
		}
		return executor;
	}

	public void setReadBaseExecutor(Executor readBaseExecutor) {
		this.readBaseExecutor = readBaseExecutor;
	}
	
	private Executor readBaseFromNetExecutor;

	/**
	 * Three core and at most six threads; the road-from-net and traffic getters share this pool
	 * unless given their own.
	 */
	public Executor getReadBaseFromNetExecutor() {
		if(readBaseFromNetExecutor == null){
			readBaseFromNetExecutor = createThreadPool(3, 6, "ReadTileFromNet");
		}
		return readBaseFromNetExecutor;
	}

	public void setReadBaseFromNetExecutor(Executor readBaseFromNetExecutor) {
		this.readBaseFromNetExecutor = readBaseFromNetExecutor;
	}
	
	private Executor readRoadExecutor;

	/**
	 * Shares the base read pool unless a separate executor is set.
	 */
	public Executor getReadRoadExecutor() {
		if(readRoadExecutor == null){
			readRoadExecutor = getReadBaseExecutor();
		}
		return readRoadExecutor;
	}

	public void setReadRoadExecutor(Executor readRoadExecutor) {
		this.readRoadExecutor = readRoadExecutor;
	}
	
	private Executor readRoadFromNetExecutor;

	public Executor getReadRoadFromNetExecutor() {
		if(readRoadFromNetExecutor == null){
			readRoadFromNetExecutor = getReadBaseFromNetExecutor();
		}
		return readRoadFromNetExecutor;
	}

	public void setReadRoadFromNetExecutor(Executor readRoadFromNetExecutor) {
		this.readRoadFromNetExecutor = readRoadFromNetExecutor;
	}
	
	private Executor readTranficExecutor;
	public Executor getReadTranficExecutor() {
		if(readTranficExecutor == null){
			readTranficExecutor = getReadBaseFromNetExecutor();
		}
		return readTranficExecutor;
	}
	
	public void setReadTranficExecutor(Executor readTranficExecutor) {
		this.readTranficExecutor = readTranficExecutor;
	}

	private Executor writeExecutor;
	public Executor getWriteExecutor() {
		if(writeExecutor == null){
			writeExecutor = createThreadPool(1, 1, "WriteTile");
		}
		return writeExecutor;
	}
	
	public void setWriteExecutor(Executor writeExecutor) {
		this.writeExecutor = writeExecutor;
	}

	/**
	 * move to the destination
	 * @param targetX
	 * @param targetY
	 */
	public void moveTo(float targetX, float targetY) {
		// The current center and the target are turned into layer pixels. If their distance
		// exceeds the view width or height, the center jumps and the layers refresh; otherwise the
		// layers fly by the pixel delta to the rounded target.
		int sx = convertMapXToLayers(state.originX);
		int sy = convertMapXToLayers(state.originY);
		int tx = convertMapXToLayers(targetX);
		int ty = convertMapXToLayers(targetY);
		int desX = Math.round(targetX);
		int desY = Math.round(targetY);
		double length = Math.sqrt((tx - sx) * (tx - sx) + (ty - sy) * (ty - sy));
		boolean calculateScreen = length > getWidth();
		calculateScreen = calculateScreen || length > getHeight();
		if (calculateScreen) {
			state.originX = Math.round(targetX);
			state.originY = Math.round(targetY);
			// The jump ends a running fly, which would otherwise put the center back on its course.
			layers.flyStartTime = 0;
			layers.refreshAllLayers(false, false, true);
		} else {
			int dx = sx - tx;
			int dy = ty - sy;
			layers.flyByScreenDelta(dx, dy, desX, desY);
		}
	}

	/**
	 * Shifts the center by map units, not pixels, and refreshes without animation.
	 */
	public void moveBy(float dx, float dy) {
		state.originX += dx;
		state.originY += dy;
		layers.refreshAllLayers(false, false, true);
	}
	
	/**
	 * 返回地理距离对应的屏幕距离
	 * @param dis
	 * @return
	 */
	public float convertGeoDistanceToScreen(float dis) {
		return layers.pixelToGeoRatio(dis);
	}
	
	/**
	 * 返回屏幕长度对应的地理长度
	 * @param dis
	 * @return
	 */
	public float convertScreenLengthToGeo(float dis) {
		return layers.geoRatioToPixel(dis);
	}
	
	/**
	 * dx and dy are screen pixels: the new center is the map point dx, dy pixels up and left of
	 * the view center, so the content moves right by dx and down by dy. moveTo then decides
	 * between animating and jumping.
	 */
	public void move(int dx, int dy) {
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		moveTo((int) convertScreenXToMap(x - dx), (int) convertScreenYToMap(y  - dy));
	}

	/**
	 * Returns false and does nothing without a GPS point. Below level 14 it jumps to level 14 at
	 * the point; otherwise it pans there.
	 */
	public boolean moveToMyLocation() {
		Point poi = layers.getGpsPoint();
		if (poi != null) {
			if (state.zoomLevel >= 14) {
				moveTo(poi.getX(), poi.getY());
			} else {
				zoomTo((int) poi.getX(), (int) poi.getY(), (byte) 14);
			}
		}
		return poi != null;
	}
	
	/**
	 * Zooms one level about a screen point, capped at 18. The tapped map point becomes the new
	 * center, and the layers animate from the tap to the view center with scale 2 divided by the
	 * current layer scale. The map point is computed before the level changes, so it uses the old
	 * scale.
	 */
	public void zoomIn(int screenX, int screenY) {
		float x = convertScreenXToMap(screenX);
		float y = convertScreenYToMap(screenY);
		if (state.zoomLevel < 18) {
			state.zoomLevel = (byte) (state.zoomLevel + 1);
			state.originX = Math.round(x);
			state.originY = Math.round(y);
			int sx = (int) toLayersX(screenX);
			int sy = (int) toLayersY(screenY);
			int dx = (int) toLayersX(getWidth() / 2);
			int dy = (int) toLayersY(getHeight() / 2);
			layers.animateZoom(sx, sy, dx, dy,
					getScaleForLevel(state.zoomLevel - 1, 1) / getTileViewScaleRate());
			updateRuler();
		}
		updateActionTime();
	}

	
	/**
	 * Zooms one level about the view center, keeping the origin; unlike the point version it does
	 * not update the action time.
	 */
	public void zoomIn() {
		if (state.zoomLevel < 18) {
			state.zoomLevel = (byte) (state.zoomLevel + 1);
			int dx = (int) toLayersX(getWidth() / 2);
			int dy = (int) toLayersY(getHeight() / 2);
			layers.animateZoom(dx, dy, dx, dy,
					getScaleForLevel(state.zoomLevel  - 1, 1) / getTileViewScaleRate());
			updateRuler();
		}
	}

	/**
	 * Jumps several levels without animation. The guard keeps the result at most 18: level 2 is
	 * accepted only below 17. The scale passed is 2 to the power of level over the current layer
	 * scale; changeLevelForScale supplies the ratio of new to old pixel width as viewScaleRate.
	 */
	public void zoomInWithoutAnimation(int level, float viewScaleRate) {
		if (state.zoomLevel < 19 - level) {
			state.zoomLevel = (byte) (state.zoomLevel + level);
			int dx = (int) toLayersX(getWidth() / 2);
			int dy = (int) toLayersY(getHeight() / 2);
			layers.updateLayersForZoom(dx, dy,
					dx,
					dy,
					getScaleForLevel(state.zoomLevel - level, level) / getTileViewScaleRate(), viewScaleRate
					);
		}
		updateActionTime();
	}
	
	/**
	 * Mirror of zoomIn(x, y), with a floor of 0 and a scale of one half over the layer scale.
	 */
	public void zoomOut(int screenX, int screenY) {
		float x = convertScreenXToMap(screenX);
		float y = convertScreenYToMap(screenY);
		if (state.zoomLevel > 0) {
			state.zoomLevel = (byte) (state.zoomLevel - 1);
			state.originX = Math.round(x);
			state.originY = Math.round(y);
			int sx = (int) toLayersX(screenX);
			int sy = (int) toLayersY(screenY);
			int dx = (int) toLayersX(getWidth() / 2);
			int dy = (int) toLayersY(getHeight() / 2);
			layers.animateZoom(sx, sy, dx, dy,
					getScaleForLevel(state.zoomLevel + 1, -1) / getTileViewScaleRate()
					);
			updateRuler();
		}
		updateActionTime();
	}
	
	public void zoomOut() {
		zoomOut(getWidth() / 2, getHeight() / 2);
	}

	/**
	 * The guard keeps the result at 0 or above: level 3 needs a current level of at least 3.
	 */
	public void zoomOutWithoutAnimation(int level, float viewScaleRate) {
		if (state.zoomLevel > level - 1) {
			state.zoomLevel = (byte) (state.zoomLevel - level);
			int dx = (int) toLayersX(getWidth() / 2);
			int dy = (int) toLayersY(getHeight() / 2);
			layers.updateLayersForZoom(dx, dy,
					dx,
					dy,
					getScaleForLevel(state.zoomLevel + level, -level) / getTileViewScaleRate(),
					viewScaleRate);
		}
		updateActionTime();
	}

	public void setTileBound(float left, float top, float right, float bottom) {
		tileBound.setMinX(left);
		tileBound.setMinY(top);
		tileBound.setMaxX(right);
		tileBound.setMaxY(bottom);
	}

	/**
	 * Does nothing before the view has a size. Otherwise it refreshes every layer, restarts the
	 * layer updater, and recreates the traffic and place updaters if recycal removed them.
	 */
	public void refreshMap() {
		if (getWidth() == 0 || getHeight() == 0)
			return;
		layers.refreshAllLayers(true, false, true);
		layers.restartUpdater();
		if(tranficUpdater == null){
			startTranficUpdater();
		}
		if(cityUpdater == null){
			startCityUpdater();
		}
	}

	/**
	 * Extra pixels the layer group extends beyond each side: the size times (layersScaleFactor -
	 * 1), e.g. 0 at 1.0, or 120 for a 1200-px width at 1.1.
	 */
	public int getLayersEdgeHeight() {
		return (int) ((getHeight()) * (layersScaleFactor - 1));
	}

	public int getLayersEdgeWidth() {
		return (int) ((getWidth()) * (layersScaleFactor - 1));
	}

	private float getScaleForLevelOffset(int levelOffset) {
		return getScaleForLevel(state.zoomLevel, levelOffset);
	}

	/**
	 * Only the offset matters: the result is 2 to that power, so +1 gives 2, -1 gives 0.5 and 0
	 * gives 1, whatever baseLevel is.
	 */
	private float getScaleForLevel(int baseLevel, int levelOffset) {
		float scale = (float) Math.pow(2, levelOffset);
		return scale;
	}

	private float getPreviousLayerScale() {
		return getScaleForLevelOffset(-1);
	}

	private float getNextLayerScale() {
		return getScaleForLevelOffset(1);
	}

	/**
	 * 将屏幕上X坐标转换成地图X坐标
	 * 
	 * @param screenX
	 * @return
	 */
	public float convertScreenXToMap(float screenX) {
		// Inverse of the x part of convertGeoToScreen: with origin 1000, 2 units per pixel and an
		// 800-px width, screen x 450 maps to 1000 + 50 * 2 = 1100.
		float sw = screenX - getWidth() / 2;
		float mx = state.originX + sw * getPixelGeoWidth();
		return mx;
	}

	/**
	 * 将屏幕上Y坐标转换成地图Y坐标
	 * 
	 * @param screenY
	 * @return
	 */
	public float convertScreenYToMap(float screenY) {
		// Screen y is measured downward, so it is flipped around the center before scaling.
		float sh = getHeight() / 2 - screenY;
		float my = state.originY + sh * getPixelGeoHeight();
		return my;
	}

	public void fling(float velocityX, float velocityY) {
		layers.flingWithVelocity(velocityX, velocityY);
	}

	private float initialSpan;

	private float scaleRatio;

	private float multiTouchCenterX;

	private float multiTouchCenterY;

	private float lastSpan;

	public boolean isMutiTouchArrival() {
		return isMultiTouching;
	}
	
	/**
	 * Ignored while the layers animate. Records the focus and span as the start of a pinch, and
	 * scale ratios are measured from this span. changeLevelForScale calls it again after switching
	 * level, so later ratios start from the new level.
	 */
	void startMultiTouch(float focusX, float focusY, float span) {
		if (layers.animating)
			return;
		isMultiTouching = true;
		multiTouchCenterX = focusX;
		multiTouchCenterY = focusY;
		initialSpan = span;
		lastSpan = span;
		layers.beginScaleGesture(multiTouchCenterX, multiTouchCenterY, span);
	}

	void scaleMultiTouch(int focusX, int focusY, float span) {
		if (layers.animating) {
			return;
		}
		if (!this.isMultiTouching){
			return;
		}
		// Ratio to the span at gesture start: a span grown from 200 to 300 pixels gives 1.5.
		this.scaleRatio = (span / this.initialSpan);
		float pw = getPixelGeoWidth();
		float pow = getTilePixelOriWidth();
		
		// Blocks further zoom-in once geo-per-pixel is at or below 125 over the tile pixel width,
		// and further zoom-out once it reaches 32768000 over it; movement the other way is still
		// allowed.
		if ((pw <= 125 / pow) && (this.scaleRatio > 1)) {
			return;
		}
		if ((pw >= 32768 * 1000 / pow) && (this.scaleRatio < 1)) {
			return;
		}
		// The layers get both the cumulative ratio and the step since the last call, span /
		// lastSpan.
		layers.applyScaleAndCenter(toLayersX(focusX),
				toLayersY(focusY), toLayersX(this.multiTouchCenterX),
				toLayersY(this.multiTouchCenterY), this.scaleRatio,
				span / this.lastSpan);

		
		// The elapsed time is logged only when the level changed.
		long start=System.currentTimeMillis();
		int levelOffset = 0;
		try {
			levelOffset = changeLevelForScale(focusX, focusY, span);			
		} finally{
			if(levelOffset>0){
			long delta=System.currentTimeMillis()-start;
			Log.d("mchange", ""+delta);
			}
			
		}
		
		// After a level switch startMultiTouch has already reset the focus and span, so the
		// bookkeeping below is skipped.
		if (levelOffset > 0) {
			return;
		}

		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
				if (listener != null)
				listener.onMutiTouch();
		}
		// The current focus and span become the base for the next step.
		this.multiTouchCenterX = focusX;
		this.multiTouchCenterY = focusY;
		this.lastSpan = span;
		updateRuler();
	}

	/**
	 * Returns how many levels the pinch has crossed and switches the view to that level as a side
	 * effect; 0 means no switch.
	 */
	private int changeLevelForScale(int focusX, int focusY, float span) {
		int levelOffset = 0;
		float currentScale = getTileViewScaleRate();
		float oldScale, newScale;
		if (this.scaleRatio < 1) {
			levelOffset = 0;
			// 找到缩放后所需跨越的级数，超过 18 级视为不变
			while (!(getScaleForLevelOffset(-levelOffset) * 0.8f < currentScale)) {
				if (++levelOffset >= 18) {
					levelOffset = 0;
					break;
				}
			}
			if (levelOffset > 0) {
				Log.d("mtouch", "changeUp");
				oldScale = layers.getMapPixelWidth();
				// A missing layer at the target level aborts with 0. Otherwise the new-to-old
				// pixel-width ratio becomes viewScaleRate, pending animations are cleared, and the
				// gesture restarts at the current focus and span.
				Layer layer = getLayerBy(-levelOffset);
				if(layer == null)
					return 0;
				Layout layout = layer.getLayout();
				newScale = layout.getPixelWidth(null);
				layout.getTilePixelWidth();
				layers.clearAnimationSet();
				zoomOutWithoutAnimation(levelOffset, newScale / oldScale);
				startMultiTouch(focusX, focusY, span);
			}
			return levelOffset;
		}
		
		if (this.scaleRatio > 1) {
			levelOffset = 0;
			// Growing: finds the smallest offset where the scale stays below 0.8 * 2^(offset+1). A
			// scale of 1.5 is below 1.6, so there is no switch; a scale of 1.7 needs offset 1,
			// since it is below 3.2.
			while (!(currentScale  < 0.8f * getScaleForLevelOffset(levelOffset + 1))) {
				if (++levelOffset >= 18) {
					levelOffset = 0;
					break;
				}
			}
			if (levelOffset > 0) {
				Log.d("mtouch", "changeUp");
				oldScale = layers.getMapPixelWidth();
				Layer layer = getLayerBy(levelOffset);
				if(layer == null)
					return 0;
				Layout layout = layer.getLayout();
				newScale = layout.getPixelWidth(null);
				layout.getTilePixelWidth();
				layers.clearAnimationSet();
				zoomInWithoutAnimation(levelOffset, newScale / oldScale);
				startMultiTouch(focusX, focusY, span);
			}
			return levelOffset;
		}
		return levelOffset;
	}

	public Layer getLayerBy(int levelOffset) {
		return pyramid.getLayer(state.zoomLevel + levelOffset);
	}

	void endMultiTouch() {
		if (layers.animating)
			return;
		if (!isMultiTouching)
			return;
		// The begin scale is read before the final level snap, which uses the start span.
		float beginScale = getTileViewScaleRate();
		int levelOffset = 0;
		try {
			levelOffset = changeLevelForScale((int) multiTouchCenterX, (int) multiTouchCenterY, initialSpan);
			layers.resetMapOrigin();
			// Cleared only after the snap, because a level switch calls startMultiTouch, which
			// sets it true again.
			isMultiTouching = false;
		} finally {
			// Listeners get onMutiTouchOver in finally, so they hear it even if the snap throws.
			Iterator<MapListener> ite = mapListeners.iterator();
			while (ite.hasNext()) {
				MapListener listener = ite.next();
				if (listener != null)
					listener.onMutiTouchOver(this.scaleRatio, beginScale, levelOffset);
			}
		}
	}

	/**
	 * Fits the bound against the whole view size, which is 0 before layout.
	 */
	public byte getLevelByBound(Bound b) {
		return getLevelByBound(b, getWidth(), getHeight());
	}

	/**
	 * 由bound得到zoom的级别
	 * 
	 * @param b
	 * @return
	 */
	public byte getLevelByBound(Bound b, int width, int height) {
		// Scans layers from the last index down and returns the first whose view extent (pixel
		// size times view size) is strictly larger than the bound on both axes; returns 0 when
		// none fits or the pyramid is empty.
		byte level = 0;
		
		double w = b.getMaxX() - b.getMinX();
		double h = b.getMaxY() - b.getMinY();
		for (int i = pyramid.layerSize() - 1; i >= 0; --i) {
			Layer layer = pyramid.getLayer(i);
			Layout layout = layer.getLayout();
			float h1 = layout.getPixelHeight(null);
			h1 = h1 * height;
			if ((w < layout.getPixelWidth(null) * width) && (h < h1)) {
				level = (byte) i;
				break;
			}
		}
		return level;
	}

	/**
	 * 由bound的xy的最大最小得到bound的中心点
	 * 
	 * @param b
	 * @return
	 */
	public Coordinate getCenterByBound(Bound b) {
		float w = b.getMaxX() - b.getMinX();
		float h = b.getMaxY() - b.getMinY();
		Coordinate c = new Coordinate(w / 2 + b.getMinX(), h / 2 + b.getMinY());

		return c;
	}
	
	/**
	 * 设置初始Bound
	 * @param b
	 */
	public void setInitBound(Bound b) {
		this.initBound = b;
	}

	/**
	 * The padding is kept for the next onLayout; the one-argument variant reuses whatever padding
	 * was last set.
	 */
	public void setInitBound(Bound b, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		this.initBound = b;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

	public Point getLocation() {
		GpsView gps = layers.gpsView;
		// Reads the GPS view's position field directly.
		Point pos = gps.position;
		return pos;
	}
	
	/**
	 * 获取地图中心点的坐标。
	 * 
	 * @return
	 */
	public Point getCenter() {
		Point p = new Point();
		p.setX(state.originX);
		p.setY(state.originY);
		return p;
	}
	
	/**
	 * 经转换得到Location对应的Point对象。
	 * 
	 * @param location
	 * @return
	 */
	public Point convertLocationToCoor(Location location) {
		// Longitude becomes x and latitude y, projected by Convertor.LL2Mer. The bearing is stored
		// as z, which setGPSLocation uses as the heading. A null location returns null.
		Point p = null;
		if (location != null) {
			double x = location.getLongitude();
			double y = location.getLatitude();
			double z = location.getBearing();
			p = convertLocationToCoor(x,y);
			p.setZ((float) z);
		}
		return p;
	}
	
	/**
	 * 输入经纬度获取经转换得到Location对应的Point对象。
	 * @param x
	 * @param y
	 * @return
	 */
	public Point convertLocationToCoor(double x, double y) {
		double[] c = Convertor.LL2Mer(x, y);
		Point p = new Point((float)c[0],(float) c[1],0.0f, null);
		return p;
	}
	
	public void clicked(MotionEvent event) {
		Coordinate coor = new Coordinate(convertScreenXToMap(event.getX()),
				convertScreenYToMap(event.getY()));
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onMapClick(coor);
		}
	}
	
	/**
	 * Decodes the common encoded-polyline form. Each value is read in 5-bit chunks from characters
	 * offset by 63; a chunk of 0x20 or more means another follows. The values are deltas summed
	 * into running totals. For 'A' (65), 65 - 63 = 2 is one chunk, even, so the delta is 1; with
	 * precision 5 that becomes 0.00001. The first value of each pair goes to x and the second to
	 * y. A string ending inside a pair throws StringIndexOutOfBoundsException.
	 */
	public static  ArrayList<Coordinate> decodePoints(String encoded, int precision) {
	    
		int len = encoded.length();
		ArrayList<Coordinate> points = new ArrayList<Coordinate>();
	    int index = 0;
		float lat = 0;
		float lng = 0;
        double pow = Math.pow(10, precision);

	    while (index < len) {
	    	int shift = 0;
	    	int result = 0;
			for (;;) {
				int b = encoded.charAt(index++) - 63;
	      		result |= (b & 0x1f) << shift;
	      		shift += 5;
	      		if (b < 0x20) {
	      			break;
	      		}
	    	}
    		// The low bit marks a negative value: odd result 3 gives ~1 = -2, and even result 4
    		// gives 2.
    		float dlat = (float) ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
    		lat += dlat;

	    	shift = 0;
	    	result = 0;
			for (;;) {
				int b = encoded.charAt(index++) - 63;
	      		result |= (b & 0x1f) << shift;
	      		shift += 5;
	      		if (b < 0x20) {
	      			break;
	      		}
	    	}
    		float dlng = (float) ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
    		lng += dlng;
    		float x = (float) (lat / pow);
    		float y = (float) (lng / pow);
    		points.add(new Coordinate(x, y, 0.0f));
	    }
	    return points;
	}

	/**
	 * One value per character, its code minus 64: '@' is 0, 'A' is 1 and 'C' is 3. Null or empty
	 * input gives an empty list.
	 */
	public static ArrayList<Integer> decodeNumbers(String number) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (number != null && number.length() > 0) {
			for (int i = 0; i < number.length(); ++i) {
				char b = number.charAt(i);
				int v = (b - 64);
				list.add(v);
			}
			
		}
		return list;
	}

	/**
	 * ACTION_UP also goes to featureLayer before normal dispatch, so features see the release
	 * whatever the children do with it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_UP){
			layers.featureLayer.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Always returns true, so the view keeps receiving the rest of each gesture after ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mapGesture.onTouchEvent(event);
		return true;
	}
	
	/**
	 * 获取地图当前视野范围的Bound. return Bound
	 */
	public Bound getBound() {
		// Half extents are size times geo-per-pixel over 2, with the same per-pixel value on both
		// axes. An 800 by 600 view at 2 units per pixel around (1000, 1000) gives x 200 to 1800
		// and y 400 to 1600.
		Bound b = new Bound();
		int ox = state.originX;
		int oy = state.originY;
		getCurrentLayer();
		float pw = getPixelGeoWidth();
		float ph = getHeight() * pw / 2;
		float pw1 = getWidth() * pw / 2;
		b.setMinX(ox - pw1);
		b.setMaxX(ox + pw1);
		b.setMinY(oy - ph);
		b.setMaxY(oy + ph);
		return b;
	}
	
	
	public int getLevel() {
		return (int) state.zoomLevel;
	}
	
	public void showLayer(LayerType type){
		showLayer(type, true);
	}

	/**
	 * Geo and satellite share geoLayer and are chosen by its layerType, with ready true only for
	 * geo. satellite_road and traffic are overlays switched by visibility. Showing traffic clears
	 * old data first and sends the current bound to the traffic updater, creating it if needed.
	 * With refresh false the state changes without a reload.
	 */
	public void showLayer(LayerType type, boolean refresh) {
		if (type == LayerType.geo || type == LayerType.satellite) {
			this.layers.geoLayer.layerType = type;
			if (type == LayerType.geo) {
				this.layers.geoLayer.ready = true;
			} else {
				this.layers.geoLayer.ready = false;
			}
			if (refresh) {
				this.layers.geoLayer.clear();
				this.layers.geoLayer.onPreRefresh();
			}
		} else if (type == LayerType.satellite_road) {
			this.layers.satelliteLayer.setVisibility(View.VISIBLE);
			if (refresh) {
				this.layers.satelliteLayer.onPreRefresh();
			}
		} else if (type == LayerType.tranfic) {
			this.layers.trafficLayer.clear();
			this.layers.trafficLayer.setVisibility(View.VISIBLE);
			if (refresh) {
				this.layers.trafficLayer.onPreRefresh();
			}
			getTranficUpdater().setBoundAndNotify(getBound());
		}
		refreshLogo();
	}
	
	private void refreshLogo() {
		logoLayer.updateScale();
	}

	final void refreshTranficLayer() {
		layers.trafficLayer.clear();
		layers.trafficLayer.onPreRefresh();
		layers.trafficLayer.invalidate();
	}
	
	public void unShowLayer(LayerType type){
		unShowLayer(type, true);
	}

	/**
	 * Hiding geo switches geoLayer to satellite and hiding satellite switches it to geo, so one
	 * base map always stays selected. Hiding traffic with refresh sends a null bound to the
	 * updater.
	 */
	public void unShowLayer(LayerType type, boolean refresh) {
		if (type == LayerType.geo) {
			this.layers.geoLayer.layerType = LayerType.satellite;
			if (refresh) {
				this.layers.geoLayer.onPreRefresh();
			}
		} else if (type == LayerType.satellite) {
			this.layers.geoLayer.layerType = LayerType.geo;
			if (refresh) {
				this.layers.geoLayer.onPreRefresh();
			}
		} else if (type == LayerType.satellite_road) {
			this.layers.satelliteLayer.setVisibility(View.INVISIBLE);
		} else if (type == LayerType.tranfic) {
			this.layers.trafficLayer.setVisibility(View.INVISIBLE);
			if (refresh) {
				getTranficUpdater().setBoundAndNotify(null);
			}
		}

		refreshLogo();
	}

	/**
	 * Any other value, including null, reports false.
	 */
	public boolean isLayerVisable(LayerType type) {
		if (type == LayerType.tranfic) {
			return this.layers.trafficLayer.getVisibility() == View.VISIBLE;
		} else if (type == LayerType.geo) {
			return this.layers.geoLayer.layerType == LayerType.geo;
		} else if (type == LayerType.satellite) {
			return this.layers.geoLayer.layerType == LayerType.satellite;
		} else if (type == LayerType.satellite_road) {
			return this.layers.satelliteLayer.getVisibility() == View.VISIBLE;
		}

		return false;
	}

	public void showPop(View view, int w, int h, float x, float y, int ox,int oy) {
		layers.popLayer.show(view, w, h, x, y, ox, oy);
	}

	/**
	 * Default 256 by 256 pop-up with offsets -128 and -256, the same -w/2, -h pattern the w/h
	 * overload uses.
	 */
	public void showPop(int x, int y, View view) {
		layers.popLayer.show(view, 256, 256, x, y, -128, -256);
	}

	public void showPop(int x, int y, int w, int h, View view) {
		layers.popLayer.show(view, w, h, x, y, -w / 2, -h);
	}
	
	public void showPop(int x, int y, int w, int h, int ox, int oy, View view) {
		layers.popLayer.show(view, w, h, x, y, ox, oy);
	}
	
	public View getPop() {
		return layers.popLayer.getPop();
	}
	
	public void movePop(float x, float y) {
		layers.popLayer.movePop(x, y);
	}
	
	public void updatePop(int x, int  y, int ox, int oy) {
		layers.popLayer.update(x, y, ox, oy);
	}

	public void hidePop() {
		layers.popLayer.hide();
	}

	/**
	 * Same effect as hidePop.
	 */
	public void unShowPop() {
		layers.popLayer.hide();
	}
	
	/**
	 * Releases the layers, stops and nulls both updaters (detaching the traffic listener first),
	 * and disposes every pool from createThreadPool under the list lock. refreshMap and
	 * updateActionTime can recreate the updaters later.
	 */
	public void recycal() {
		layers.release();
		if(tranficUpdater != null){
			tranficUpdater.stop();
			tranficUpdater.setListener(null);
			tranficUpdater = null;
		}
		if(cityUpdater != null){
			cityUpdater.stop();
			cityUpdater = null;
		}
		readBaseExecutor = null;
		readBaseFromNetExecutor = null;
		writeExecutor = null;
		synchronized(this.threadPools){
			for (Iterator<SimpleThreadPool> iterator = threadPools.iterator(); iterator.hasNext();) {
				SimpleThreadPool simpleThreadPool = (SimpleThreadPool) iterator.next();
				simpleThreadPool.dispose();
			}
		}
		System.gc();
		System.gc();
		System.gc();
	}

	public void setGpsViewWidth(int i) {
		layers.setGpsMode(i);
	}

	public GpsView getGpsView() {
		return layers.getGpsView();
	}

	/**
	 * Changes only the level and keeps the center; it refreshes with the second flag true, unlike
	 * the other zoom paths.
	 */
	public void zoomTo(byte zoomLevel) {
		state.zoomLevel = zoomLevel;
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onZoomStart();
		}
		layers.refreshAllLayers(true, true, true);
	}

	public long lastActionTime = 0;

	/**
	 * Stamps the last action time and wakes the place updater, recreating it if recycal removed
	 * it.
	 */
	void updateActionTime() {
		lastActionTime = System.currentTimeMillis();
		if(cityUpdater == null){
			startCityUpdater();
		}
		cityUpdater.wakeUp();
	}

	public float getTileViewScaleRate() {
		return layers.getLayerScale();
	}
	
	/**
	 * ORs the bit values of the visible layers: satellite and traffic shown gives 1 | 2 = 3, and
	 * the geo base adds nothing.
	 */
	public int getLayerState() {
		int state = 0x0000;
		if (isLayerVisable(LayerType.satellite)) {
			state = state | LayerType.satellite.getValue();
		}
		if (isLayerVisable(LayerType.tranfic)) {
			state = state | LayerType.tranfic.getValue();
		}
		if (isLayerVisable(LayerType.satellite_road)) {
			state = state | LayerType.satellite_road.getValue();
		}
		return state;
	}

	/**
	 * Applies the state without reloading layers, then updates the ruler.
	 */
	public void setLayerState(int state) {
		setLayerState(state, false);
		updateRuler();
	}

	/**
	 * Each bit maps to show or hide: state 5 shows satellite and satellite_road and hides traffic,
	 * and a clear satellite bit selects geo.
	 */
	public void setLayerState(int state, boolean refresh) {
		if ((LayerType.satellite.getValue() & state) != 0) {
			showLayer(LayerType.satellite, refresh);
		} else {
			showLayer(LayerType.geo, refresh);
		}
		if ((LayerType.tranfic.getValue() & state) != 0) {
			showLayer(LayerType.tranfic, refresh);
		} else {
			unShowLayer(LayerType.tranfic, refresh);
		}
		if ((LayerType.satellite_road.getValue() & state) != 0) {
			showLayer(LayerType.satellite_road, refresh);
		} else {
			unShowLayer(LayerType.satellite_road, refresh);
		}
	}

	/**
	 * Listeners hear onPlaceChanged only for a non-null place that differs, by equals, from the
	 * current one; notifyStilled runs on every call, even for null.
	 */
	void updatePlace(Place place) {
		if(place != null && !place.equals(currentPlace)){
			currentPlace = place;
			Iterator<MapListener> ite = mapListeners.iterator();
			while (ite.hasNext()) {
				MapListener listener = ite.next();
				if (listener != null)
					listener.onPlaceChanged(place);
			}
			Log.d("place", place.getName());
		}
		notifyStilled();
	}

	/**
	 * Package-visible flag that notifyStilled consumes.
	 */
	boolean pendingStill;

	private boolean tileLoadRequested;
	/**
	 * On a pending still, onLoadTileFromNetwork fires only if none has fired since the last still
	 * without a pending flag. Two pending stills in a row give one call, and a non-pending still
	 * in between re-arms it. onStilled goes to listeners every time.
	 */
	private void notifyStilled() {
		if(pendingStill){
			pendingStill = false;
			if(!tileLoadRequested){
				tileLoadRequested = true;
				notifyLoadTileFromNetwork();
			}
		} else {
			tileLoadRequested = false;
		}
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			if (listener != null)
				listener.onStilled();
		}
	}
	
	public Coordinate getCenterCoordinate() {
		Coordinate coor = new Coordinate(state.originX,
				state.originY);
		return coor;
	}

	boolean debugMode;
	
	public void setDebugMode(boolean debug) {
		this.debugMode = debug;
	}

	


	Logger logger;

	boolean isLayersIdle() {
		return !layers.animating;
	}

	public boolean isInited() {
		return inited;
	}

	public float getTileGeoOriWidth() {
		return getCurrentLayer().getLayout().getTileGeoWidth();
	}

	public float getTileGeoOriHeight() {
		return getCurrentLayer().getLayout().getTileGeoHeight();
	}

	public float getPixelGeoOriWidth() {
		return getCurrentLayer().getLayout().getPixelWidth(null);
	}

	public float getPixelGeoOriHeight() {
		return getCurrentLayer().getLayout().getPixelHeight(null);
	}

	/**
	 * Read from the current layer's layout, unlike getPixelGeoWidth, which comes from the layer
	 * group.
	 */
	public float getTilePixelOriWidth() {
		return getCurrentLayer().getLayout().getTilePixelWidth();
	}

	public float getTilePixelOriHeight() {
		return getCurrentLayer().getLayout().getTilePixelHeight();
	}

	/**
	 * Same as clicked(MotionEvent), but for integer screen coordinates.
	 */
	public void clicked(int x, int y) {
		Coordinate c = new Coordinate(convertScreenXToMap(x), convertScreenYToMap(y));
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onMapClick(c);
		}
	}

	/**
	 * Converts the screen point with the current center and scale and passes it to each listener's
	 * onLongPress.
	 */
	public void longPress(int x, int y) {
		Coordinate c = new Coordinate(convertScreenXToMap(x), convertScreenYToMap(y));
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onLongPress(c);
		}
	}

	/**
	 * Debug text from the layer group, or "Empty" when that text is empty.
	 */
	public String getTaskStatus() {
		String s = layers.toDebugString();
		if(StringUtils.isEmpty(s)){
			s = "Empty";
		}
		return s;
	}

	/**
	 * Called from notifyStilled when a pending still arrives.
	 */
	void notifyLoadTileFromNetwork() {
		Iterator<MapListener> ite = this.mapListeners.iterator();
		while (ite.hasNext()) {
			((MapListener) ite.next()).onLoadTileFromNetwork();
		}
	}

	/**
	 * Tells every registered listener onTrancficNotAvailable.
	 */
	public void onTranficNotAvailable() {
		Iterator<MapListener> ite = mapListeners.iterator();
		while (ite.hasNext()) {
			MapListener listener = ite.next();
			listener.onTrancficNotAvailable();
		}
	}
	
	
}
