/*
 * Stacks the map's display layers in one frame and keeps them in step with the map origin and tile
 * size held by the map view. The stack holds three tile layers, a feature layer, two drawable
 * layers, the GPS marker and a pop layer. A timer posts tile-update messages every updateInterval
 * ms to a main-thread handler. Flings store an offset and start time, and dispatchDraw eases the
 * origin toward the end point on each frame. Tap zooms run a view animation that onAnimationEnd
 * finalizes according to animationAction. Pinch zooms call beginScaleGesture once and then
 * applyScaleAndCenter per step.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.model.Layer;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class MapLayerGroup extends FrameLayout {

    private static final String TAG = "LayerGroup";
    /**
     * Values of animationAction that tell onAnimationEnd what to finish; with ACTION_NONE,
     * stopFlying leaves the current view animation in place.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_ZOOM = 0;
    public static final int ACTION_FLY = 1;
    public static final int ACTION_MOVE = 2;

    // //////////////////////////////////////////////////////////////////////////////
    //
    // data
    //
    // //////////////////////////////////////////////////////////////////////////////

    MapView mapView;

    /**
     * Base tile layer at child index 0, so every other child draws above it.
     */
    LayerView geoLayer;

    /**
     * Starts invisible but receives the same tile and viewport updates as the geo layer.
     */
    LayerView satelliteLayer;

    DrawableLayer drawableLayer;
    
    DrawableLayer tempDrawableLayer;

    FeatureLayer featureLayer;

    GpsView gpsView;

    PopLayer popLayer;

    /**
     * Added at child index 2, above the other tile layers; it starts invisible with needsRedraw
     * cleared.
     */
    LayerView trafficLayer;

    /**
     * True from animateZoom until the animation ends or stopFlying clears it; it blocks a second
     * animateZoom and GPS position recomputation.
     */
    public boolean animating = false;

    /** While true, LayerView.updateTiles skips its pass. */
    public boolean busy = false;

    /**
     * Replaced by restartUpdater, then cancelled and set to null by release.
     */
    private Timer updateTimer = null;

    /**
     * Period in ms between tile-update messages; it is read only when restartUpdater schedules the
     * timer, so a change needs a restart.
     */
    private int updateInterval = 400;

    /**
     * Bound to the main looper so that timer ticks and off-thread GPS requests run on the UI
     * thread.
     */
    private Handler handler = new LayerGroupHandler(this, Looper.getMainLooper());

    /**
     * Fling offset in geo units; dispatchDraw subtracts the X offset from the start X and adds the
     * Y offset to the start Y.
     */
    private float flyOffsetX = -1;

    private float flyOffsetY = -1;

    /**
     * Origin written into the map state when an ACTION_MOVE animation ends.
     */
    private int pendingMapX = -1;

    private int pendingMapY = -1;

    /**
     * Holds one of the ACTION_ constants and is reset to ACTION_NONE after every onAnimationEnd.
     */
    private int animationAction = -1;

    AnimationSet animationSet = null;

    /**
     * Fling start in wall-clock ms, where zero means no fling; stopFlying, notifyMapMove,
     * beginScaleGesture and animateZoom zero it to stop the easing.
     */
    long flyStartTime = 0;

    long flyEndTime = 0;

    /**
     * Length of the fling easing in ms.
     */
    long flyDuration = 500;

    /**
     * Center at fling start; each eased frame is computed from it rather than from the previous
     * frame.
     */
    Coordinate flyStartCenter;
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // constructors
    //
    // ///////////////////////////////////////////////////////////////////////////////

    public MapLayerGroup(final Context context, final MapView mapView) {
        super(context);
        // The current tile size starts at the layer's native tile pixel width.
        tileSize = (int) mapView.getCurrentLayer().getLayout().getTilePixelWidth();
        this.mapView = mapView;
        Layer currentLayer = mapView.getCurrentLayer();
        geoLayer = new LayerView(mapView, context, currentLayer, MapView.LayerType.geo, true);
        satelliteLayer = new LayerView(mapView, context, currentLayer, MapView.LayerType.satellite_road, true);
        satelliteLayer.setVisibility(INVISIBLE);
        featureLayer = new FeatureLayer(context, this);
        drawableLayer = new DrawableLayer(mapView, context, currentLayer);
        tempDrawableLayer = new DrawableLayer(mapView, context, currentLayer);
        gpsView = createGpsView(context);
        popLayer = new PopLayer(mapView, context);
        trafficLayer = new LayerView(mapView, context, currentLayer, MapView.LayerType.tranfic, false);
        trafficLayer.setVisibility(INVISIBLE);
        trafficLayer.needsRedraw = false;
        // Every child fills the group, and the explicit indices fix the drawing order, with later
        // children drawn above earlier ones.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(geoLayer, 0, params);
        this.addView(satelliteLayer, 1, params);
        this.addView(trafficLayer, 2, params);
        this.addView(featureLayer, 3, params);
        this.addView(drawableLayer, 4, params);
        this.addView(tempDrawableLayer, 5, params);
        this.addView(gpsView, 6, params);
        this.addView(popLayer, 7, params);
        // Drawing caches are off for the group, its children and its animations, so children are
        // redrawn rather than taken from cached bitmaps.
        this.setAlwaysDrawnWithCacheEnabled(false);
        this.setChildrenDrawingCacheEnabled(false);
        this.setChildrenDrawnWithCacheEnabled(false);
        this.setAnimationCacheEnabled(false);

        // Periodic tile updates begin as soon as the group is built.
        restartUpdater();
    }

    /**
     * Synchronized so that replacing the timer is not interleaved; the old timer is cancelled
     * first so only one stream of ticks runs. The task fires immediately and then at a fixed rate,
     * sending message 1, which the handler turns into updateTiles on the three tile layers.
     */
    public synchronized void restartUpdater() {
        /** update the mapview */
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new Timer("MapViewUpdater");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }

        }, 0, updateInterval);
    }

    private GpsView createGpsView(Context context) {
        return new GpsView(context, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scheduleGpsUpdate();
    }

    /**
     * Callable from any thread; message code 0 reaches the handler's else branch, which calls
     * updateGpsView.
     */
    public void scheduleGpsUpdate() {
        // update directly on the main thread, otherwise post to the handler
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateGpsView();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the marker only when a position is set and lays it out over the whole group. While
     * animating, the position is left unrecomputed and the marker is only redrawn.
     */
    final void updateGpsView() {
        if (gpsView.position != null) {
            gpsView.setVisibility(View.VISIBLE);
            gpsView.layout(0, 0, getWidth(), getHeight());
            if(!animating) {
                gpsView.refreshPosition();
            }
            gpsView.invalidate();
        } else {
            gpsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAnimationEnd() {
        // Finishes whichever action started the view animation, then resets the action, refreshes
        // the GPS marker and records the action time.
        switch (animationAction) {
        case ACTION_ZOOM:
            animating = false;
            clearAnimationSet();
            // Zoom end: the tile size is reset to the layer's native width, replacing any scaled
            // size, then every layer reloads before listeners get onZoomEnd.
            tileSize = (int) mapView.getCurrentLayer().getLayout().getTilePixelWidth();
            geoLayer.updateTiles();
            satelliteLayer.updateTiles();
            trafficLayer.updateTiles();
            tempDrawableLayer.refreshLayer(false);
            popLayer.refreshLayer();
            drawableLayer.refreshLayer(true);
            featureLayer.refreshLayer();
            for (MapListener l : mapView.mapListeners) {
                l.onZoomEnd();
            }
            break;
        case ACTION_FLY:
            // Fly end: the offset is applied as a drag with both signs reversed, then logged and
            // reported.
            mapView.touchdrag(-flyOffsetX, -flyOffsetY);
            reportFlying(-flyOffsetX, -flyOffsetY);
            break;
        case ACTION_MOVE:
            // Move end: the origin jumps to the pending values and the layers refresh with
            // appliedAnimation true.
            mapView.state.originX = pendingMapX;
            mapView.state.originY = pendingMapY;
            refreshAllLayers(false, false, true);
            break;
        case ACTION_NONE:
            // nothing
            break;
        }
        animationAction = ACTION_NONE;
        scheduleGpsUpdate();
        super.onAnimationEnd();
        mapView.updateActionTime();
    }

    /**
     * Logs a mapFly event with the offsets, center and level only when a logger exists and has
     * level 1 enabled; listeners hear of the fly end either way.
     */
    private void reportFlying(float flyX, float flyY) {
        if (mapView.logger != null && mapView.logger.isEnable(1)) {
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("event", "mapFly");
            event.put("flyX", flyX + "");
            event.put("flyY", flyY + "");
            Point center = mapView.getCenter();
            event.put("centerX", center.getX() + "");
            event.put("centerY", center.getY() + "");
            event.put("startLevel", mapView.getLevel() + "");
            mapView.logger.info(event);
        }
        for (MapListener l : mapView.mapListeners) {
            l.onFlyingEnd(flyX, flyY);
        }
    }

    /**
     * Ignored while an animation runs. Scales about (x, y) while translating by (mapX - x, mapY -
     * y), both over 300 ms with deceleration. For example, scale 2 at x=100 with mapX=160 doubles
     * the view about x 100 and shifts it 60 px right.
     */
    public void animateZoom(int x, int y, int mapX, int mapY, float scale) {
        if (!animating) {
            // Zeroing the start time stops dispatchDraw from moving the origin during the zoom.
            flyStartTime = 0L;
            // The argument makes the set's children share one interpolator.
            animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, x, y);
            TranslateAnimation moveAnimation = new TranslateAnimation(0, mapX - x, 0, mapY - y);
            DecelerateInterpolator inter = new DecelerateInterpolator();
            scaleAnimation.setDuration(300);
            scaleAnimation.setInterpolator(inter);
            moveAnimation.setDuration(300);
            moveAnimation.setInterpolator(inter);

            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(moveAnimation);

            this.animationAction = ACTION_ZOOM;
            for (MapListener l : mapView.mapListeners) {
                l.onZoomStart();
            }
            animating = true;
            this.startAnimation(animationSet);
        }
    }

    /**
     * Sets the tile size to the native width times scale (for example, 256 × 1.5 gives 384), then
     * reloads tiles, temporary drawables and pop items.
     */
    public void updateLayersForZoom(int x, int y, int mapX, int mapY, float oldScale, float scale) {
        tileSize = (int) (mapView.getCurrentLayer().getLayout().getTilePixelWidth() * scale);
        geoLayer.updateTiles();
        satelliteLayer.updateTiles();
        trafficLayer.updateTiles();
        tempDrawableLayer.refreshLayer(false);
        popLayer.refreshLayer();
    }

    private int frameCount;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        long now = System.currentTimeMillis();
        float delta = now-flyStartTime;
        if (delta < flyDuration) {
            float d = flyDuration - delta;
            double ddd = 1.0 - Math.pow(d / flyDuration, 2);
            mapView.state.originX = (int) (flyStartCenter.getX() - ddd * flyOffsetX);
            mapView.state.originY = (int) (flyStartCenter.getY() + ddd * flyOffsetY);
            refreshAllLayers(false,false,false);
            invalidate();
            frameCount++;
        } else if (flyStartTime != 0) {
            mapView.state.originX =  (int) (flyStartCenter.getX() - flyOffsetX);
            mapView.state.originY =  (int) (flyStartCenter.getY() + flyOffsetY);
            refreshAllLayers(false,false,false);
            
            flyEndTime = now;
            finishFling();
            flyStartTime = 0;
            frameCount = 0;
            invalidate();
        }
        // Children draw after the origin update, so this frame already shows the new position.
        super.dispatchDraw(canvas);
    }

    /**
     * Null entries in the listener list are skipped; the drawable layer then refreshes with
     * appliedAnimation true.
     */
    private void finishFling() {
        for (MapListener l : mapView.mapListeners) {
            if (l != null) {
                l.onFlyingEnd(flyOffsetX, flyOffsetY);
            }
        }
        refreshDrawableLayer();
    }

    /**
     * Same as flyByScreenLength with the integer screen deltas.
     */
    public void flyByScreenDelta(int x, int y, int velocityX, int velocityY) {
        flyByScreenLength((float) (x), (float) (y));
    }


    /**
     * Converts the screen lengths to geo offsets, records the current center and starts the clock;
     * dispatchDraw performs the motion on later frames.
     */
    public void flyByScreenLength(float vx, float vy) {
        stopFlying();
        flyOffsetX = mapView.convertScreenLengthToGeo(vx);
        flyOffsetY = mapView.convertScreenLengthToGeo(vy);
        flyStartCenter = mapView.getCenterCoordinate();
        flyStartTime = System.currentTimeMillis();
    }

    /**
     * Like flyByScreenLength, but the offsets are already in geo units.
     */
    public void flyByGeoOffset(float dx, float dy) {
        stopFlying();
        flyOffsetX = dx;
        flyOffsetY = dy;
        flyStartCenter = mapView.getCenterCoordinate();
        flyStartTime = System.currentTimeMillis();
    }
    
    /**
     * Turns a velocity into a stopping distance v²/(2a) with a constant deceleration of 7000 in
     * the same units, keeping the velocity's sign. For example, vx = 1400 gives 1400²/14000 = 140,
     * which is then flown as a screen length.
     */
    public void flingWithVelocity(float vx, float vy) {
        Log.d("fff", "flying:vx "+vx+"   vy "+vy);
        float os = 7000.0f;
        float vvvY = vy;
        float vvvX = vx;
        flyOffsetY = (vvvY < 0 ? -1:1)*vvvY*vvvY/(2.0f*os);
        flyOffsetX = (vvvX < 0 ? -1:1)*vvvX*vvvX/(2.0f*os);
        flyByScreenLength(flyOffsetX, flyOffsetY);
    }

    /**
     * Leaves a zoom animation untouched. Otherwise it cancels the fling, and if a view animation
     * is set with an action recorded, removes it. The animation's current translation is read by
     * mapping the origin through its matrix, then applied as a drag with the signs reversed.
     */
    private void stopFlying() {
        if (animationAction == ACTION_ZOOM) {
            return;
        }
        flyStartTime = 0;
        Animation flyingAniamtion = this.getAnimation();
        if (flyingAniamtion != null && animationAction != ACTION_NONE) {
            animating = false;
            this.setAnimation(null);
            float[] values = { 0.0f, 0.0f };
            Transformation t = new Transformation();

            long curTime = System.currentTimeMillis();
            flyingAniamtion.getTransformation(curTime, t);
            Matrix at = t.getMatrix();
            at.mapPoints(values, new float[] { 0.0f, 0.0f });
            mapView.touchdrag(-values[0], -values[1]);

        }
    }
    /**
     * Map coordinates under the gesture focus, captured when a scale gesture begins.
     */
    private float mapOriginX;
    private float mapOriginY;
    /**
     * NaN marks the gesture focus as not captured until beginScaleGesture sets it again.
     */
    public void resetMapOrigin() {
        lastDistance = -1;
        mapOriginX = Float.NaN;
        mapOriginY = Float.NaN;
        scheduleGpsUpdate();
    }
    
    /**
     * Called after the map has moved by dx, dy; it cancels any fling so dispatchDraw stops
     * overwriting the origin, then refreshes the layers and notifies listeners.
     */
    public void notifyMapMove(float dx, float dy) {
        flyStartTime = 0;
        refreshAllLayers(false,false,false);
        scheduleGpsUpdate();
        for (MapListener l : mapView.mapListeners) {
            l.onMapMove(dx, dy);
        }
    }

    public void refreshDrawableLayer() {
        drawableLayer.refreshLayer(true);
    }
    
    /**
     * appliedAnimation goes to the drawable layer while the temporary layer always gets false; the
     * tile layers get updateViewport(-1, -1) instead of a size.
     */
    public void refreshAllLayers(boolean isScaling, boolean isFlying, boolean appliedAnimation) {        
        popLayer.refreshLayer();
        tempDrawableLayer.refreshLayer(false);
        drawableLayer.refreshLayer(appliedAnimation);
        featureLayer.refreshLayer();
        geoLayer.updateViewport(-1,-1);
        satelliteLayer.updateViewport(-1,-1);
        trafficLayer.updateViewport(-1,-1);
        scheduleGpsUpdate();
        mapView.updateRuler();
        mapView.updateActionTime();
    }

    /**
     * Ratio of the tile size held by mapView.layers to the layer's native tile width; for example,
     * 512 over 256 gives 2.
     */
    public float getLayerScale() {
        return mapView.layers.tileSize / mapView.getCurrentLayer().getLayout().getTilePixelWidth();
    }

    /**
     * Stops the timer first so no further tile ticks are queued, then clears the tiles of the
     * three tile layers.
     */
    public void release() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        geoLayer.clearTiles();
        if (trafficLayer != null) {
            trafficLayer.clearTiles();
        }
        satelliteLayer.clearTiles();
    }

    /**
     * Changes visibility directly rather than through scheduleGpsUpdate.
     */
    public void clearGpsPoint() {
        gpsView.position = null;
        gpsView.setVisibility(View.INVISIBLE);
    }

    public void setGpsPoint(Point gpsPoint) {
        gpsView.position = gpsPoint;
        scheduleGpsUpdate();
    }
    
    /**
     * During an animation the rotation is stored but shown only at the next marker update.
     */
    public void setGpsDirection(float d) {
        gpsView.rotation = d;
        if(!animating) {
            scheduleGpsUpdate();
        }
    }
    /**
     * The mode value is stored as the marker's point size.
     */
    public void setGpsMode(int mode) {
        gpsView.gpsPointSize = mode;
        scheduleGpsUpdate();
    }

    /**
     * Zoom from this.baseTileSize the end tileSize is (int) (this.baseTileSize *
     * scale)
     */
    public void applyScaleAndCenter(final float centerWindowX, final float centerWindowY, final float initV1,
            final float initV2, final float scale, final float ratio) {
        // Needs beginScaleGesture first, which fixes baseTileSize and the focus map point. The
        // tile size becomes base × scale, for example 256 × 1.5 = 384. The finger's distance from
        // the view center is then converted to geo units and subtracted in X and added in Y, so
        // the captured map point stays under the finger.
        stopFlying();
        this.tileSize = (int) (this.baseTileSize * scale);
        geoLayer.updateViewport(this.tileSize, this.tileSize);
        satelliteLayer.updateViewport(this.tileSize, this.tileSize);
        trafficLayer.updateViewport(this.tileSize, this.tileSize);
        popLayer.refreshLayer();
        float centerDx = mapView.convertScreenLengthToGeo(centerWindowX-this.getWidth()/2.0f);
        float centerDy = mapView.convertScreenLengthToGeo(centerWindowY-this.getHeight()/2.0f);
        mapView.state.originX = (int) (mapOriginX - centerDx);
        mapView.state.originY = (int) (centerDy+mapOriginY);
        refreshAllLayers(false,false,true);
        for (MapListener l : mapView.mapListeners) {
            l.onMapMove(0, 0);
        }
    }

    public int getBaseTileSize() {
        return baseTileSize;
    }
    
    public void clearAnimationSet() {
        animationSet = null;
    }

    /**
     * Tile size when the current pinch began; applyScaleAndCenter scales from it rather than from
     * tileSize, so successive steps do not compound.
     */
    int baseTileSize = 256;

    /**
     * Current on-screen tile width in pixels, changed by the zoom, pinch and setTileSize code.
     */
    int tileSize = 256;

    /**
     * Cancels any fling, freezes the current tile size as the base and converts the focus point to
     * map coordinates for applyScaleAndCenter.
     */
    public void beginScaleGesture(float windowX, float windowY, float screenWidth) {
        flyStartTime = 0;
       this.baseTileSize = tileSize;
       mapOriginX = mapView.convertScreenXToMap(windowX);
       mapOriginY = mapView.convertScreenYToMap(windowY);
    }
    private float lastDistance;

    public void invalidateView(float distance) {
        invalidate();
    }
    
    /**
     * Layout pixel width divided by the layer scale; for example, 1024 at scale 2 gives 512.
     */
    public float getMapPixelWidth() {
        return mapView.getCurrentLayer().getLayout().getPixelWidth(null) / getLayerScale();
    }
    
    public float getMapPixelHeight() {
        return mapView.getCurrentLayer().getLayout().getPixelHeight(null) / getLayerScale();
    }

    public float getGeoWidthPerPixel() {
        return getMapPixelWidth();
    }

    public float getGeoHeightPerPixel() {
        return getMapPixelHeight();
    }

    public Point getGpsPoint() {
        return gpsView.position;
    }

    public GpsView getGpsView() {
        return gpsView;
    }
    
    /**
     * Length as a fraction of the map pixel width; geoRatioToPixel is its inverse, so 256 over
     * 1024 gives 0.25 and back.
     */
    public float pixelToGeoRatio(float length) {
        return length/this.getMapPixelWidth();
    }
    
    public float geoRatioToPixel(float rg) {
        return this.getMapPixelWidth()*rg;
    }

    /**
     * Only the width is stored in tileSize, while th goes straight to the tile layers;
     * updateGpsView is called directly rather than scheduled.
     */
    public void setTileSize(int tw, int th) {
        this.tileSize = tw;
        this.geoLayer.updateViewport(tileSize, th);
        this.satelliteLayer.updateViewport(tileSize, th);
        this.trafficLayer.updateViewport(tileSize, th);
        updateGpsView();
        popLayer.refreshLayer();
        tempDrawableLayer.refreshLayer(false);
        this.drawableLayer.refreshLayer(true);
        this.featureLayer.refreshLayer();
    }

    /**
     * Restores the native width without updating any layer.
     */
    public void resetTileSize() {
        this.tileSize = (int) mapView.getCurrentLayer().getLayout().getTilePixelWidth();
    }
    public void onRecycle() {
    }

    /**
     * Only the geo layer's cache state is included.
     */
    public String toDebugString() {
        StringBuilder builder = new StringBuilder();
        geoLayer.appendCacheState(builder);
        return builder.toString();
    }

}
