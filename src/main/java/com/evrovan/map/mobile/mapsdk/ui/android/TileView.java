/*
 * Shows one map tile inside a tile layer and fades the tile in over a stretched image from a
 * coarser cached level. loadTile does the fetch. A hit in the native cache is decoded directly. On
 * a miss, lower layer indices are searched for a cached fallback that becomes the overlay, and
 * then the tile is downloaded, decoded and queued for a cache write. setBitmap stores the result,
 * showBitmap hands it to the image view, and startFade begins the blend, which onDraw keeps alive
 * by invalidating the host. bind and cancel reset the per-tile state so one view can serve another
 * tile.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.jni.JniWrapper;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView.LayerType;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Tile;
import com.evrovan.map.mobile.storage.TileManager;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;

import java.util.concurrent.Executor;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

class TileView extends FrameLayout {
    private static final String LOG_TAG = "TileView8151";

    private ImageView bitmapView;
    private ImageView overlayView;
    
    /**
     * The Paint is static, so every tile's debug drawing shares one Paint and resets its style and
     * color each time it draws.
     */
    private static Paint debugPaint = new BlackPaint();

    public Message message;

    // 实际显示的图层类型
    MapView.LayerType layerType = MapView.LayerType.geo;
    // 以下⼏个参数⽤来定义在交互中如何显示前⼀层地图
    // tile layer view是否⽀持显示前⼀层地图？
    private boolean fadeEnabled = false;
    // view的真实width, height
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    // 上层图层在哪个位置被拉伸显示？
    private int drawOffsetX;
    /**
     * drawOffsetX and drawOffsetY hold the reference tile's top-left corner in this view's pixels,
     * as set by layoutOverlay.
     */
    private int drawOffsetY;
    // 拉伸后图层的width, height
    private int drawWidth;
    /**
     * drawWidth and drawHeight hold the reference tile's size at the current map scale, and
     * overlayView is laid out to that size.
     */
    private int drawHeight;
    // fading所⽤的逻辑参数，开始时间，持续时间
    long fadeStartTime = 0;
    /**
     * Both values are in milliseconds, and onDraw compares the time since fadeStartTime against
     * fadeDuration.
     */
    long fadeDuration = 300;
    // 判断是否已经显⽰过原始图形

    private boolean hasShownBitmap = false;
    // 本层图块
    private Tile tile;
    // 作为前⼀层previous的图块
    private volatile Tile referenceTile;
    // 本层图⽚
    private volatile Bitmap bitmap;
    // 前⼀层图⽚
    private volatile Bitmap prevBitmap;
    /**
     * cancel sets this flag and bind clears it. loadTile checks it before starting and again after
     * decoding, so a cancelled load throws its result away.
     */
    private volatile boolean cancelled = false;
    /**
     * When this is false, loadTile neither reads the native cache nor queues a write, so every
     * load goes to the network.
     */
    private boolean cacheWriteEnabled = true;
    
    /**
     * The current download is kept here so that cancel or the next requestBytes call can abort it.
     */
    private HttpGet request = null;

    // 所属宿主
    private TileLayerView host;

    public TileView(Context context, TileLayerView host, Tile tile,
            MapView.LayerType layerType) {
        super(context);
        // bind touches no views, so it can run before the two ImageViews are created. onLayout and
        // onDraw lay out and draw those two ImageViews by hand.
        bind(host, tile, layerType);
        
        bitmapView = new ImageView(context);
        overlayView = new ImageView(context);
    }

    /**
     * The flag is read only by startFade, so it affects the next fade and not one already running.
     */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /**
     * Resets the per-tile state so the view can be reused. It leaves the bitmaps and the overlay
     * alone, since cancel clears those. Its lock is the same one that loadTile holds while it
     * checks the tile, so a load that finishes after a rebind does not apply its image to the new
     * tile.
     */
    public synchronized void bind(TileLayerView host, Tile tile,
            MapView.LayerType layerType) {
        cancelled = false;
        hasShownBitmap = false;
        // With fadeStartTime at 0, dt in onDraw equals the current epoch time, so no fade branch
        // runs until startFade is called.
        fadeStartTime = 0;
        this.host = host;
        this.tile = tile;
        this.layerType = layerType;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        layoutWidth = right - left;
        layoutHeight = bottom - top;
        // 填充满本区域
        bitmapView.layout(0, 0, layoutWidth, layoutHeight);
        // The overlay offsets are in this view's pixels, so they are recomputed whenever the view
        // is laid out again.
        layoutOverlay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        
        if (host.mapView.debugMode) {
            debugPaint.setStyle(Paint.Style.FILL);
            debugPaint.setColor(Color.RED);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()),
                    debugPaint);
        }
        long dt = System.currentTimeMillis() - fadeStartTime;
        // 若还不到瓦片切换动态的时间，先显示上一层瓦片，再显示本层瓦片
        if (dt < fadeDuration) {
            // 更新两幅图层的相对透明度，然后依次绘制两幅图片
            // 上一层图片不透明，本层图片按时间渐显
            int ia = (int) (255L * dt / fadeDuration);
            // Example: 150 ms into a 300 ms fade, ia is 255*150/300 = 127, so the tile is drawn
            // half transparent over the opaque overlay.
            overlayView.setAlpha(255);
            bitmapView.setAlpha(ia);
            drawOverlay(canvas);
            if (bitmap != null) {
                bitmapView.draw(canvas);
            }
        }
        // fade结束且已显示过本层图片时，只绘制本层图片
        else if (hasShownBitmap) {
            // After the fade, the overlay bitmap is recycled and only the tile's own image is
            // drawn.
            clearOverlay();
            bitmapView.setVisibility(VISIBLE);
            bitmapView.setAlpha(255);
            if (bitmap!=null) {
                bitmapView.draw(canvas);
            }
        }
        // 非fade效果下，绘制上一次的图层
        else {
            // Before showBitmap has run, and with no fade under way, only the fallback overlay is
            // drawn, if there is one.
            overlayView.setAlpha(255);
            drawOverlay(canvas);
        }
        // The host is invalidated on every frame until dt reaches fadeDuration, and after that
        // this method asks for no more redraws.
        if (dt < fadeDuration) {
            host.invalidate();
        }
        if (host.mapView.debugMode) {
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setColor(Color.BLACK);
            // 同时在画面上显示x, y和layer
            canvas.drawText("x:" + tile.getImageX() + ",y:"
                    + tile.getImageY() + ",l:" + tile.getLayer().getIndex(),
                    5, 20, debugPaint);
            // draw border
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()),
                    debugPaint);
        }
    }

    private void drawOverlay(Canvas canvas) {
        // In debug mode the overlay is skipped.
        if (prevBitmap != null && !host.mapView.debugMode) {
            canvas.save();
            // The canvas is moved to the reference tile's origin, and the clip is then set to this
            // view's bounds in those shifted coordinates, widened by offset on the left and top
            // and by twice offset on the right and bottom.
            canvas.translate(drawOffsetX, drawOffsetY);
            // 裁剪范围向外扩大几个像素
            int offset = 3;
            canvas.clipRect(-drawOffsetX - offset, -drawOffsetY - offset, -drawOffsetX
                            + getWidth() + offset*2, -drawOffsetY + getHeight()+ offset*2);
            overlayView.draw(canvas);
            canvas.restore();
        }
    }

    public void startFade() {
        // A fade starts only when fading is enabled and a previous image exists; otherwise onDraw
        // goes straight to the non-fade branches.
        if (fadeEnabled && prevBitmap != null) {
            fadeStartTime = System.currentTimeMillis();
        }
    }

    public MapView.LayerType getTileLayerType() {
        return this.layerType;
    }

    /**
     * This must come after setBitmap, because with a null bitmap nothing is shown and
     * hasShownBitmap stays false.
     */
    public void showBitmap() {
        if (bitmap != null) {
            bitmapView.setImageBitmap(bitmap);
            bitmapView.setVisibility(VISIBLE);
            // 设置显示了原图的信息
            hasShownBitmap = true;
        }
    }

    /**
     * Setting the flags first makes loadTile drop its result at its next check. After that, both
     * bitmaps are recycled and any download is aborted.
     */
    public void cancel() {
        cancelled = true;
        hasShownBitmap = false;
        clearBitmap();
        clearOverlay();
        abortRequest();
    }

    private void abortRequest() {
        HttpGet pending = request;
        if (pending != null) {
            pending.abort();
        }
        request = null;
    }

    private void clearOverlay() {
        // The field is cleared and the view hidden before recycle, so onDraw never draws a
        // recycled overlay.
        if (prevBitmap != null) {
            overlayView.setVisibility(INVISIBLE);
            Bitmap b = prevBitmap;
            prevBitmap = null;
            b.recycle();
        }
    }

    private void clearBitmap() {
        if (bitmap != null) {
            bitmapView.setVisibility(INVISIBLE);
            Bitmap b = bitmap;
            bitmap = null;
            b.recycle();
        }
    }

    public Tile getTile() {
        return this.tile;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        clearOverlay();
        prevBitmap = bitmap;
        // A null bitmap only hides the overlay.
        if (bitmap != null) {
            overlayView.setImageBitmap(bitmap);
            overlayView.setVisibility(VISIBLE);
        } else {
            overlayView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置最新的图块图像
     * @param bitmap 新的图块图像
     */
    public void setBitmap(Bitmap bitmap) {
        // The old tile bitmap is recycled before the new one is stored.
        clearBitmap();
        this.bitmap = bitmap;
        // 如果有debug信息，在画面上显示
        if (host.mapView.debugMode) {
            Bitmap new_bitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas debugCanvas = new Canvas(new_bitmap);
            Paint debugPaint = new Paint();
            // 同时在画面上显示x, y和l
            debugPaint.setColor(Color.BLACK);
            debugCanvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight()), debugPaint);
            debugCanvas.drawBitmap(bitmap, new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()), new Rect(1, 1,
                    bitmap.getWidth() - 1, bitmap.getHeight() - 1), debugPaint);
            debugCanvas.drawText("x" + tile.getImageX() + ",y"
                    + tile.getImageY() + ",l" + tile.getLayer().getIndex(), 5,
                    20, debugPaint);
            // 回收原来画面
            bitmap.recycle();
            this.bitmap = new_bitmap;
        }
    }

    /**
     * 返回图块路径
     */
    @Override
    public String toString(){
        // The tile path printed here is also the middle part of the download URL.
        return getTile().getPath();
    }
    
    public boolean isCacheWriteEnabled() {
        return cacheWriteEnabled;
    }

    public void setCacheWriteEnabled(boolean cacheWriteEnabled) {
        this.cacheWriteEnabled = cacheWriteEnabled;
    }
    
    public boolean loadTile() {
        // It returns true only when a bitmap was decoded and no cancel happened along the way.
        // showBitmap is not called here.
        if (cancelled) {
            return false;
        }
        boolean success = false;
        Tile sourceTile = this.getTile();
        Layer sourceLayer = sourceTile.getLayer();
        byte[] data = null;

        MapView.LayerType layerType = this.getTileLayerType();
        try {
            // 如果使用tile database
            if (isCacheWriteEnabled()) {
                try {
                    // 尝试从数据库读取已有数据
                    data = JniWrapper.getTile(layerType.getValue(), sourceLayer.getIndex(), 
                            sourceTile.getImageX(), sourceTile.getImageY());
                    if (data == null) {
                        // 如果当前缩放级别读不到，看一下有没有上一级缓存级别
                        int baseLayer = sourceLayer.getIndex() - 13;
                        if (baseLayer < 2) {
                            baseLayer = 2;
                        }
                        // The fallback only fills the overlay. data stays null, so the tile is
                        // still downloaded below.
                        this.loadFallbackTile(layerType, sourceLayer.getIndex()-1, 
                                (float)sourceTile.getCenterX(), (float)sourceTile.getCenterY(), baseLayer);
                    }
                } catch (Throwable e) {
                    // A failure in the native cache is logged and the load goes on to the network.
                    Log.e("jni", "error when invoke Jni.getTile", e);
                }
            }

            Bitmap bm = null;
            if (data == null) {
                // 没有缓存数据，执行http请求
                StringBuilder sb = new StringBuilder(72);
                // Example: a geo tile in row 4 gets the second geo host, then its path, then .PNG.
                sb.append(TileSource.getTileUrl(layerType, sourceTile.getImageY())).append(sourceTile.getPath())
                        .append(TileSource.getFileExtension(layerType));
                String url = sb.toString();
                data = requestBytes(url);
                // A null download ends the load with false, and nothing is cached.
                if (data == null) {
                    Log.e("jni", "null data from jni for "+sourceTile.getPath());
                    return false;
                }
                long t0 = System.currentTimeMillis();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bm == null) {
                    Log.e(LOG_TAG, "undecodable tile data for "+sourceTile.getPath());
                    return false;
                } else if (isCacheWriteEnabled()){
                    // 把数据写入数据库
                    TileWriteTask writeTask = new TileWriteTask();
                    // Only network data that decodes is cached, and the write runs on an executor
                    // instead of the loading thread.
                    writeTask.typeValue = layerType.getValue();
                    writeTask.layerIndex = sourceLayer.getIndex();
                    writeTask.tileX = sourceTile.getImageX();
                    writeTask.tileY = sourceTile.getImageY();
                    writeTask.tileData = data;
                    submitWrite(writeTask);
                }
            } else {
                long t0 = System.currentTimeMillis();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // This second check covers the slow fetch and decode, so a cancel during them recycles
            // the new bitmap.
            if (cancelled) {
                if (bm != null) {
                    bm.recycle();
                }
                return false;
            }
            success = true;
            synchronized (this) {
                // If bind moved this view to another tile during the load, the decoded image is
                // not applied.
                if (sourceTile == this.getTile()) {
                    setBitmap(bm);
                }
            }
            // A cancel that arrives while setBitmap runs still makes the result false.
            if (cancelled) {
                success = false;
            }
        } catch (OutOfMemoryError oom) {
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return success;
    }
    
    private byte[] requestBytes(String url) throws HttpException {
        // 取消并重建前一次的请求
        if (request != null) {
            // Any earlier request from this view is aborted first, so each view runs at most one
            // download, and the new request is stored for cancel.
            request.abort();
        }
        // The connection timeout is 2000 ms, and no other timeout is set here.
        request = new HttpGet(url);
        // 设置远端连接的超时参数
        HttpConnectionParams.setConnectionTimeout(request.getParams(), 2000);
        // 从网络下载图片
        return HttpUtils.httpGetBytes(request);
    }
    
    /**
     * 从tile database尝试读取上一级缓存的tile
     */
    private void loadFallbackTile(MapView.LayerType layerType,
            int layerIndex, 
            float centerX, 
            float centerY,
            int levels) {
        // The search stops below index 0 or once the level budget is used up.
        if (layerIndex < 0) {
            return;
        }
        if (levels<=0) {
            return;
        }

        // 尝试读取上一级缓存图形
        Layer layer = host.mapView.pyramid.getLayer(layerIndex);
        // A layer missing from the pyramid skips to the next lower index, and it still uses up one
        // level.
        if (layer !=null) {
            Point p = new Point(centerX, centerY);
            // The coarser tile looked up is the one that contains this tile's centre.
            Tile lfTile = layer.getLayout().getTile(layer, p);
            byte[] prevData = TileManager.getTile(
                    layerType.getValue(), layerIndex, lfTile.getImageX(), lfTile.getImageY());
            // Stops at the first cached level it finds, and that tile becomes the overlay
            // reference.
            if (prevData != null) {
                // 上层缓存命中
                this.showTileData(lfTile, prevData);
            } else {
                // 继续向上寻找
                this.loadFallbackTile(layerType, layerIndex-1, centerX, centerY, levels-1);
            }
        } else {
            this.loadFallbackTile(layerType, layerIndex-1, centerX, centerY, levels-1);
        }
    }
    
    private void layoutOverlay() {
        // 继续完成前一层视图（资源为referenceTile）向当前视图大小的布局
        if (referenceTile != null) {
            // 取得参照图块与本图块的geo范围
            double referLeft = referenceTile.getGeoLeft();
            double referTop = referenceTile.getGeoTop();
            double referWidth = referenceTile.getGeoWidth();
            double referHeight = referenceTile.getGeoHeight();
            double tileLeft = tile.getGeoLeft();
            double tileTop = tile.getGeoTop();
            // 取得地图缩放系数
            double pixelGeoWidth = host.mapView.getPixelGeoWidth();
            double pixelGeoHeight = host.mapView.getPixelGeoHeight();
            // 参照图块在本视图坐标系中的像素偏移
            drawOffsetX = (int) Math.floor((referLeft - tileLeft) / pixelGeoWidth);
            drawOffsetY = (int) Math.floor((tileTop - referTop) / pixelGeoHeight);
            // 参照图块在本视图坐标系中的像素大小
            drawWidth = (int) Math.ceil(referWidth / pixelGeoWidth);
            drawHeight = (int) Math.ceil(referHeight / pixelGeoHeight);
            overlayView.layout(0, 0, drawWidth, drawHeight);
        }
    }
    
    /**
     * 图块向下填充显示
     * @param referenceTile 从tile database获得的临时图块
     * @param bytes 从tile database获得的临时图块的data
     */
    private void showTileData(Tile referenceTile, byte[] bytes) {
        // The reference tile must be stored before layoutOverlay reads it. postInvalidate is used
        // because it can be called from any thread.
        this.referenceTile = referenceTile;
        // Bytes that cannot be decoded give null, which only hides the overlay.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        setOverlayBitmap(bitmap);
        layoutOverlay();
        host.postInvalidate();
    }
    
    private void submitWrite(TileWriteTask task) {
        // The map-wide write executor is used when there is one; otherwise the host layer's
        // executor is used.
        Executor writeExecutor = host.mapView.getWriteExecutor();
        if (writeExecutor == null) {
            writeExecutor = host.executor;
        }
        writeExecutor.execute(task);
    }
    
    /**
     * Carries one downloaded tile to JniWrapper.addTile. Its fields are filled before it is
     * submitted, and any failure is only logged.
     */
    class TileWriteTask implements Runnable {
        public int typeValue;
        public int layerIndex;
        public int tileX;
        public int tileY;
        public byte[] tileData;

        @Override
        public void run() {
            try {
                boolean addResult = JniWrapper.addTile(typeValue,
                        layerIndex, tileX, tileY, tileData);
                if (!addResult) {
                    Log.e("jni", "error when invoke Jni.addTile");
                }
            } catch (Throwable e) {
                Log.e("jni", "error when invoke Jni.addTile", e);
            }
        }
    }

}
