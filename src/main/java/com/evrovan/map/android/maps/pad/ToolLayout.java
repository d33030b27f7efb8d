package com.evrovan.map.android.maps.pad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.android.ui.StateButton;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView.LayerType;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

public class ToolLayout extends FrameLayout {

    private MapLayout mapLayout;

    private MainActivity activity;

    /**
     * Starts as dp and holds pixels after the constructor; the size fields below follow the same
     * rule.
     */
    private int padding = 15;

    private FrameLayout mapTypeLayout;

    private LinearLayout mapTypeBtnLayout;

    private int locationW = 53;
    private int locationH = 51;

    private int zoomW = 53;
    private int zoomH = 51;

    private int mapTypeW = 239;
    private int mapTypeH = 58;

    private StateButton vectorBtn, hybridBtn;

    private StateButton trafficBtn;

    public Button locationBtn;

    private Button zoomInBtn, zoomOutBtn;

    private ImageView zoomInImage, zoomOutImage;

    public ToolLayout(MapLayout mapLayout) {
        super(mapLayout.getContext());
        this.mapLayout = mapLayout;
        activity = mapLayout.activity;

        // The conversion must come before createViews and any layout, because onLayout and the
        // getters read these fields as pixels.
        padding = ViewUtils.getPixel(activity, padding);
        locationW = ViewUtils.getPixel(activity, locationW);
        locationH = ViewUtils.getPixel(activity, locationH);
        zoomW = ViewUtils.getPixel(activity, zoomW);
        zoomH = ViewUtils.getPixel(activity, zoomH);
        mapTypeW = ViewUtils.getPixel(activity, mapTypeW);
        mapTypeH = ViewUtils.getPixel(activity, mapTypeH);

        createViews(mapLayout.getContext());
        captureEvents();
    }

    private void createViews(Context context) {

        MapView mv = mapLayout.getMapView();

        ButtonStyle style = new ButtonStyle(context);

        //地图类型按钮背景
        mapTypeLayout = new FrameLayout(context);
        mapTypeLayout.setBackgroundResource(R.drawable.maptype_bg);
        // These literal sizes equal the mapTypeW/mapTypeH defaults; onLayout sets the final bounds
        // from the fields.
        LayoutParams params = new LayoutParams(ViewUtils.getPixel(activity,
                239.0F), ViewUtils.getPixel(activity, 58.0F));
        addView(mapTypeLayout, params);

        //地图类型3个按钮
        mapTypeBtnLayout = new LinearLayout(context);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mapTypeLayout.addView(mapTypeBtnLayout, params1);

        vectorBtn = new StateButton(context, new Integer[]{
                R.drawable.maptype_vector,
                R.drawable.maptype_vector_pressed}, ViewUtils.getPixel(activity,
                67.0F), ViewUtils.getPixel(activity, 43.0F));
        // The initial selection mirrors the layers that are already visible in the MapView.
        if (mv.isLayerVisable(MapView.LayerType.geo)) vectorBtn.setSelected(true);
        mapTypeBtnLayout.addView(vectorBtn);

        hybridBtn = new StateButton(context, new Integer[]{
                R.drawable.maptype_hybrid,
                R.drawable.maptype_hybrid_pressed}, ViewUtils.getPixel(activity,
                67.0F), ViewUtils.getPixel(activity, 42.0F));
        if (mv.isLayerVisable(MapView.LayerType.satellite_road)) hybridBtn.setSelected(true);
        mapTypeBtnLayout.addView(hybridBtn);

        //为隔开卫星、路况两个按钮，添加一个空白的view
        View spaceView = new View(activity);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 3.0F),
                ViewUtils.getPixel(activity, 1.0F));
        mapTypeBtnLayout.addView(spaceView, lparams);

        trafficBtn = new StateButton(context, new Integer[]{
                R.drawable.maptype_traffic,
                R.drawable.maptype_traffic_pressed}, ViewUtils.getPixel(activity,
                76.0F), ViewUtils.getPixel(activity, 43.0F));
        // If traffic is already on at creation, MapLayout is also told to show it, besides
        // selecting the button.
        if (mv.isLayerVisable(MapView.LayerType.tranfic)) {
            trafficBtn.setSelected(true);
            mapLayout.showTranfic();
        }

        mapTypeBtnLayout.addView(trafficBtn);

        //放大按钮
        zoomInBtn = new Button(context);
        zoomInBtn.setBackgroundDrawable(style.setbg(new Integer[]{
                R.drawable.zoomin, SkinCtrl.zoominPressed,
                SkinCtrl.zoominPressed}));
        addView(zoomInBtn);

        // The gray image is clickable, so while shown it takes taps at the zoom button's spot and
        // keeps them from reaching the map.
        zoomInImage = new ImageView(context);
        zoomInImage.setBackgroundResource(R.drawable.zoomin_gray);
        zoomInImage.setClickable(true);
        zoomInImage.setVisibility(View.INVISIBLE);
        addView(zoomInImage);

        //缩小按钮
        zoomOutBtn = new Button(context);
        zoomOutBtn.setBackgroundDrawable(style.setbg(new Integer[]{
                R.drawable.zoomout, SkinCtrl.zoomoutPressed,
                SkinCtrl.zoomoutPressed}));
        addView(zoomOutBtn);

        zoomOutImage = new ImageView(context);
        zoomOutImage.setBackgroundResource(R.drawable.zoomout_gray);
        zoomOutImage.setClickable(true);
        zoomOutImage.setVisibility(View.INVISIBLE);
        addView(zoomOutImage);

        //定位按钮
        locationBtn = new Button(context);
        locationBtn.setBackgroundDrawable(style.setbg(new Integer[]{
                R.drawable.location, SkinCtrl.locationOver,
                SkinCtrl.locationOver}));
        addView(locationBtn);

    }

    private void captureEvents() {

        vectorBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MapView mv = mapLayout.getMapView();
                // This acts only while the hybrid road layer is visible, so clicking an already
                // selected vector button does nothing.
                if (mv.isLayerVisable(MapView.LayerType.satellite_road)) {

                    HashMap<String, String> log = new HashMap<String, String>();
                    log.put("event", "clickShowVector");
                    BeanStore.sendLog(log);

                    mv.showLayer(MapView.LayerType.geo);
                    mv.unShowLayer(MapView.LayerType.satellite_road);

                    vectorBtn.setSelected(true);
                    hybridBtn.setSelected(false);


                    mapLayout.appClicked(null);
                }
            }

        });

        hybridBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MapView mv = mapLayout.getMapView();
                // This acts only while the geo layer is visible; the satellite_road and satellite
                // layers are shown and the buttons' selection is swapped.
                if (mv.isLayerVisable(MapView.LayerType.geo)) {

                    HashMap<String, String> log = new HashMap<String, String>();
                    log.put("event", "clickShowHybird");

                    BeanStore.sendLog(log);

                    mv.showLayer(MapView.LayerType.satellite_road);
                    mv.showLayer(MapView.LayerType.satellite);

                    vectorBtn.setSelected(false);
                    hybridBtn.setSelected(true);


                    mapLayout.appClicked(null);
                }
            }

        });

        trafficBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned flag drives both the logged event name and the button's selected
                // state.
                boolean showLayer = mapLayout.layerTrafficClick();

                HashMap<String, String> log = new HashMap<String, String>();

                if (showLayer) log.put("event", "clickShowTraffic");
                else log.put("event", "clickHideTraffic");

                BeanStore.sendLog(log);

                trafficBtn.setSelected(showLayer);
                mapLayout.appClicked(null);
            }

        });

        zoomInBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, String> log = new HashMap<String, String>();
                log.put("event", "clickZoomIn");
                BeanStore.sendLog(log);

                MapView mv = mapLayout.getMapView();
                mv.zoomIn();

                mapLayout.appClicked(null);

            }
        });

        zoomOutBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> log = new HashMap<String, String>();
                log.put("event", "clickZoomOut");
                BeanStore.sendLog(log);

                MapView mv = mapLayout.getMapView();
                mv.zoomOut();

                mapLayout.appClicked(null);
            }
        });

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Only the width is needed, since every control hangs from the top edge.
        int w = right - left;

        //左上角的地图类型按钮
        mapTypeLayout.layout(padding, padding, padding + mapTypeW, padding
                + mapTypeH);

        //右上角的放大、缩小、定位
        zoomInBtn.layout(w - padding - zoomW, padding, w - padding, padding
                + zoomH);

        zoomInImage.layout(w - padding - zoomW, padding, w - padding, padding
                + zoomH);

        // Zoom out sits 10 dp below zoom in. With a density of 1, padding 15 and zoomH 51, zoom in
        // spans 15 to 66 and zoom out spans 76 to 127.
        zoomOutBtn.layout(w - padding - zoomW, padding + zoomH
                + ViewUtils.getPixel(activity, 10.0F), w - padding, padding + zoomH
                * 2 + ViewUtils.getPixel(activity, 10.0F));

        zoomOutImage.layout(w - padding - zoomW, padding + zoomH
                + ViewUtils.getPixel(activity, 10.0F), w - padding, padding + zoomH
                * 2 + ViewUtils.getPixel(activity, 10.0F));

        // Location sits 20 dp below the bottom of zoom in plus one zoom height. With the same
        // numbers it spans 137 to 188, leaving a 10 px gap under zoom out.
        locationBtn.layout(w - padding - locationW, padding + zoomH * 2
                        + ViewUtils.getPixel(activity, 20.0F), w - padding,
                padding + zoomH * 2 + ViewUtils.getPixel(activity, 20.0F)
                        + locationH);

    }

    /**
     * The right edge of the top-left panel in pixels, for example 15 + 239 = 254 at a density of
     * 1.
     */
    public int getLeftTopW() {
        return padding + mapTypeW;
    }

    public int getLeftTopH() {
        return padding + mapTypeH;
    }

    /**
     * The width of the right-hand column measured from the right edge; it uses zoomW, which equals
     * locationW in the defaults.
     */
    public int getRightTopW() {
        return padding + zoomW;
    }

    /**
     * The bottom of the location button, matching the onLayout formula, for example 188 at a
     * density of 1.
     */
    public int getRightTopH() {
        return padding + zoomH * 2 + ViewUtils.getPixel(activity, 20.0F)
                + locationH;
    }

    /**
     * true hides the button and shows the gray image in the same rectangle; false reverses this.
     */
    public void disableZoomIn(boolean disable) {
        zoomInBtn.setVisibility(disable ? View.INVISIBLE : View.VISIBLE);
        zoomInImage.setVisibility(disable ? View.VISIBLE : View.INVISIBLE);
    }

    public void disableZoomOut(boolean disable) {
        zoomOutBtn.setVisibility(disable ? View.INVISIBLE : View.VISIBLE);
        zoomOutImage.setVisibility(disable ? View.VISIBLE : View.INVISIBLE);
    }

}
