/*
 * Draws one tiled map layer. updateTiles finds the tiles that cover the map bound and queues a
 * TileLoadTask for each missing one, nearest to the center first. Each task reads its tile from
 * the JNI store, falls back to the network, decodes a bitmap and posts itself to TileHandler,
 * which puts the result into the LRU tileCache on the main thread. onDraw ranks the cached tiles,
 * keeps the visible ones that are not covered and paints them with clipping, so tiles of higher
 * layer index win where tiles overlap. runningTasks is shared between worker threads and the UI,
 * and it keeps a tile from being queued twice.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.jni.JniWrapper;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Tile;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.cache.LRUCache;
import com.evrovan.map.mobile.utils.cache.LRUCacheListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class LayerView extends View {
  private static final String TAG = "LayerView";

  MapView mapView;
  public MapView.LayerType layerType;
  /**
   * Index of the map's current layer, refreshed by updateViewport; the comparators and the
   * visibility pass rank tiles relative to it.
   */
  public int currentLayerIndex;

  /**
   * When true, tiles that came from the network are also written to the JNI store through a
   * TileWriteTask.
   */
  private boolean saveToLocal = true;

  /**
   * Bound of the last completed tile scan; updateTiles skips work while the map bound equals it,
   * and clearTiles sets it to null to force a rescan.
   */
  private Bound lastBound;
  private int lastWidth = -1;
  private int lastHeight = -1;
  public boolean needsRedraw;
  boolean ready = true;

  /**
   * Cap on the tiles collected per frame; updateCacheSize recomputes it from the view size.
   */
  private int maxTiles = 12;
  /**
   * Decoded tiles keyed by Tile, starting at 24 entries; updateCacheSize can grow it but never
   * shrinks it.
   */
  LRUCache<Tile, CachedTile> tileCache = new LRUCache(24);
  /**
   * Scratch list that onDraw reuses to sort the cache nodes on every frame.
   */
  private ArrayList<LRUCache<Tile, CachedTile>.CacheNode> sortedNodes = new ArrayList(24);
  private ArrayList<CachedTile> visibleTiles = new ArrayList(this.maxTiles);
  private CacheNodeComparator nodeComparator = new CacheNodeComparator();
  private ZOrderComparator zComparator = new ZOrderComparator();
  /**
   * Geo bound captured by updateViewport; onDraw needs updateViewport to have run first, because
   * it reads this bound together with the per-pixel geo sizes below.
   */
  private Bound viewBound = null;
  /**
   * Bound used by the latest tile scan; DistanceComparator reads it while the pending tasks are
   * sorted.
   */
  Bound currentBound;
  private float pixelGeoWidth = 0.0F;
  private float pixelGeoHeight = 0.0F;
  private float viewWidth = 0.0F;
  private float viewHeight = 0.0F;

  private Rect tileRect = new Rect();

  /**
   * Used in debug mode to outline each tile bitmap and print its coordinates on it.
   */
  private Paint borderPaint = new OutlinePaint(this);
  /**
   * Probe point reused by the grid scan; getTileAt reads this field directly.
   */
  private Point tempPoint = new Point();
  private ArrayList<TileLoadTask> pendingTasks = new ArrayList();

  private Comparator<TileLoadTask> taskComparator = new DistanceComparator(this);
  /**
   * Maps each tile to its task from the task's construction until its run ends, so updateTiles can
   * skip tiles already in flight. It is concurrent because worker threads remove entries.
   */
  private ConcurrentHashMap<Tile, TileLoadTask> runningTasks = new ConcurrentHashMap();

  /**
   * Runs finished tasks on the main looper, so the cache update and invalidate happen on the UI
   * thread.
   */
  private Handler handler = new TileHandler(this, Looper.getMainLooper());

  /**
   * Cleared once the tranfic notice has been raised for a high layer index; set again when the
   * index drops below 17.
   */
  private boolean tranficAvailable = true;

  @Override
protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // On a size change it records the new size, then rescans the tiles and resizes the cache, but
    // only while the view is visible.
    if (changed) {
      int width = right - left;
      int height = bottom - top;
      if (((width != this.lastWidth) || (height != this.lastHeight)) && (changed)) {
        this.lastWidth = width;
        this.lastHeight = height;
      }
      if (getVisibility() == VISIBLE) {
    	  updateTiles();
    	  updateCacheSize(lastWidth, lastHeight);
      }
    }
  }

  @Override
public void setVisibility(int visibility) {
	super.setVisibility(visibility);
	// Only INVISIBLE drops the tiles and task bookkeeping; GONE keeps them.
	if (visibility == INVISIBLE) {
		clearTiles();
	}
}

/**
 * Estimates how many tiles fit on screen, allowing a tile to shrink to 80% of its pixel size, plus
 * two per axis. Example: width 1080 and tile width 256 give 1080/204.8 = 5.27, so 5+2 = 7 columns;
 * with 7 rows the result is 49. The cache grows only when the estimate is larger than
 * tileCache.size(), while maxTiles always takes the new estimate.
 */
private void updateCacheSize(int width, int height) {
    int size2 = (int)(width / (mapView.getTilePixelOriWidth() * 0.8f)) + 2;
    int size3 = (int)(height / (mapView.getTilePixelOriHeight() * 0.8f)) + 2;
    int size = size2 * size3;
    if (size > this.tileCache.size()){
        this.tileCache.setCacheSize(size);
        maxTiles = size;
    } else{
    	maxTiles = size; 
    }
    
 }

  public LayerView(MapView mapView, Context context, Layer layer, MapView.LayerType type) {
	this(mapView,context, layer, type, true);
  }
  
  public LayerView(MapView mapView, Context context, Layer layer, MapView.LayerType type, boolean saveLocal) {
    super(context);
    this.mapView = mapView;
    this.layerType = type;
    this.saveToLocal = saveLocal;

    // When the LRU cache evicts a tile, the listener drops its ImageView and recycles its bitmap,
    // so an evicted CachedTile draws nothing afterwards.
    this.tileCache.setLRUCacheListener(new LRUCacheListener<LayerView.CachedTile>() {

		@Override
		public void onCacheNodeRemoved( CachedTile value) {
			if (value != null) {
				value.imageView = null;
				if (value.bitmap != null) {
					value.bitmap.recycle();
					value.bitmap = null;
				}
			}
		}
    });
  }

  /**
   * Puts tiles of the current layer before all others; returns 0 when both tiles are on it or
   * neither is.
   */
  private int compareCurrentLayer(CachedTile l1, CachedTile l2) {
    if ((l1.layerIndex == this.currentLayerIndex) && (l2.layerIndex != this.currentLayerIndex)) {
      return -1;
    }
    if ((l1.layerIndex != this.currentLayerIndex) && (l2.layerIndex == this.currentLayerIndex)) {
      return 1;
    }
    return 0;
  }

  /**
   * Among tiles not on the current layer, ranks indexes below the current one before those above
   * it; returns 0 when both tiles are on the same side.
   */
  private int compareAboveCurrent(CachedTile l1, CachedTile l2) {
    if ((l1.layerIndex < this.currentLayerIndex) && (l2.layerIndex > this.currentLayerIndex)) {
      return -1;
    }
    if ((l1.layerIndex > this.currentLayerIndex) && (l2.layerIndex < this.currentLayerIndex)) {
      return 1;
    }
    return 0;
  }

  /**
   * On one side of the current layer, the nearer layer comes first: below it the higher index wins
   * (l2 - l1), above it the lower index wins. Example with current 15: 14 precedes 12, and 16
   * precedes 18.
   */
  private int compareByLayerDistance(CachedTile l1, CachedTile l2) {
    if ((l1.layerIndex < this.currentLayerIndex) && (l2.layerIndex < this.currentLayerIndex)) {
      return l2.layerIndex - l1.layerIndex;
    }
    if ((l1.layerIndex > this.currentLayerIndex) && (l2.layerIndex > this.currentLayerIndex)) {
      return l1.layerIndex - l2.layerIndex;
    }
    return 0;
  }

  @Override
protected void onDraw(Canvas canvas) {
    // Built from geo coordinates truncated to int, the same units as CachedTile.bounds, so
    // Rect.intersects compares like with like.
    Rect bound = new Rect((int)this.viewBound.getMinX(), (int)this.viewBound.getMinY(), (int)this.viewBound.getMaxX(), (int)this.viewBound.getMaxY());
    this.sortedNodes.clear();
    this.sortedNodes.addAll(this.tileCache.getNodes().values());
    Collections.sort(this.sortedNodes, this.nodeComparator);
    collectVisibleTiles(bound, this.currentLayerIndex);
    Collections.sort(this.visibleTiles, this.zComparator);
    drawTiles(canvas, this.visibleTiles, this.viewBound, this.pixelGeoWidth, this.pixelGeoHeight, this.viewWidth, this.viewHeight);
  }

  /**
   * Converts geo to pixels: x is the offset from viewBound's min X divided by the geo width of a
   * pixel, and y is measured down from its max Y. Example: tile left 1000, min X 900 and wGap 2
   * give pixel 50. bounds.bottom holds the tile's geo top.
   */
  private void drawTiles(Canvas canvas, ArrayList<CachedTile> visibleTiles, Bound viewBound, float wGap, float hGap, float width, float height) {
    ArrayList<Rect> processedRects = new ArrayList(visibleTiles.size());
    for (int i = 0; i < visibleTiles.size(); i++)
    {
      // The first pass walks from the highest layer index down, so each tile collects the screen
      // rects of every tile with a higher index.
      CachedTile t = (CachedTile)visibleTiles.get(visibleTiles.size() - i - 1);
      int tileWidth = (int)Math.ceil(t.bounds.width() / wGap);
      int tileHeight = (int)Math.ceil(t.bounds.height() / hGap);
      this.tileRect.left = (int)Math.floor((t.bounds.left - viewBound.getMinX()) / wGap);

      this.tileRect.top = (int)Math.floor((viewBound.getMaxY() - t.bounds.bottom) / hGap);

      Rect censusRect = new Rect(this.tileRect.left, this.tileRect.top, this.tileRect.left + tileWidth, this.tileRect.top + tileHeight);
      // Copied so that rects added later are not seen by this tile.
      t.occludingRects = ((ArrayList)processedRects.clone());
      processedRects.add(censusRect);
    }
    // The second pass paints in ascending layer order; each clip removes the higher-index tiles,
    // so they show wherever tiles overlap.
    for (int i = 0; i < visibleTiles.size(); i++) {
    	CachedTile t = (CachedTile)visibleTiles.get(i);
    	int tileWidth = (int)Math.ceil(t.bounds.width() / wGap);
    	int tileHeight = (int)Math.ceil(t.bounds.height() / hGap);

    	this.tileRect.left = (int)Math.floor((t.bounds.left - viewBound.getMinX()) / wGap);

    	this.tileRect.top = (int)Math.floor((viewBound.getMaxY() - t.bounds.bottom) / hGap);

    	if ((t.imageView != null)) {
    		// The ImageView is laid out to the tile's on-screen size so it draws into that box.
    		t.imageView.layout(0, 0, tileWidth, tileHeight);
    	}
    	// save and restore keep each tile's clip and translation from leaking into the next tile.
    	canvas.save();
    	canvas.clipRect(this.tileRect.left, this.tileRect.top, this.tileRect.left + tileWidth, this.tileRect.top + tileHeight);
    	if (t.occludingRects != null) {
    		for (Rect opaqueRect : t.occludingRects) {

    			canvas.clipRect(opaqueRect, Region.Op.DIFFERENCE);
    		}
    	}

    	// The ImageView draws at its own origin, so the canvas is moved to the tile's pixel
    	// position.
    	canvas.translate(this.tileRect.left, this.tileRect.top);
    	t.draw(canvas);

    	canvas.restore();
    }
  }

  /**
   * Walks the nodes in ranked order and keeps tiles that intersect the view and are not covered by
   * tiles already chosen. Only current-layer nodes get use(). For the tranfic type only
   * current-layer tiles are kept. count is tested after adding, so with maxTiles 12 the walk stops
   * at 13 tiles.
   */
  private void collectVisibleTiles(Rect bound, int currentLayerIndex) {
    this.visibleTiles.clear();
    int count = 0;
    for (int i = 0; i < this.sortedNodes.size(); i++) {
      LRUCache<Tile, CachedTile>.CacheNode node = sortedNodes.get(i);
      CachedTile tile = node.getValue();
      if ((tile != null) && 
        (Rect.intersects(bound, tile.bounds)) && (!(isOccluded(this.visibleTiles, node)))) {
        if (node.getValue().layerIndex == currentLayerIndex) {
          node.use();
        }

        if ((this.layerType == MapView.LayerType.tranfic) && (node.getValue().layerIndex != currentLayerIndex)){
          continue;
        }

        this.visibleTiles.add(tile);
        count++;
        if (count > this.maxTiles)
          return;
      }
    }
  }

  /**
   * A tile counts as covered if a chosen tile of lower layer index contains its center, or if it
   * contains the centers of four or more chosen tiles of higher index. Example: a tile on index 14
   * holding the centers of four chosen index-15 tiles is skipped.
   */
  private boolean isOccluded(ArrayList<CachedTile> visibles, LRUCache<Tile, CachedTile>.CacheNode node) {
	  CachedTile tile = node.getValue();
	  boolean ret = false;
	  int count = 0;
    for (CachedTile visible : visibles) {
      if (visible.layerIndex < tile.layerIndex) {
        if (visible.bounds.contains(tile.bounds.centerX(), tile.bounds.centerY())) {
          ret = true;
          break;
        }

      }
      else if ((tile.layerIndex < visible.layerIndex) && 
        (tile.bounds.contains(visible.bounds.centerX(), visible.bounds.centerY()))) {
        count++;
        if (count >= 4) {
          ret = true;
          break;
        }
      }

    }

    return ret;
  }

  /**
   * Skips the scan when the layers are busy, the view is hidden or the bound is unchanged since
   * the last scan. Otherwise it probes points one tile size apart, starting at the bound's
   * bottom-left corner. It queues a tile that is neither cached nor running, and it also queues
   * the tile just past the top edge of each column and the first probe past the right edge, which
   * gives a margin.
   */
  public void updateTiles() {
	  Bound currentBound = this.mapView.getBound();
	  if ((!(this.mapView.layers.busy)) && 
	      (getVisibility() == View.VISIBLE) && (
	      (this.lastBound == null) || (!(this.lastBound.equals(currentBound))))) {
	      // The viewport is refreshed first, so currentLayerIndex matches the layer the new tasks
	      // load.
	      updateCacheSize(getWidth(), getHeight());
	      updateViewport(-1, -1);
	      this.currentBound = this.mapView.getBound();
	      float leftTopX = this.currentBound.getMinX();
	      float leftTopY = this.currentBound.getMaxY();
	      float rightBottomX = this.currentBound.getMaxX();
	      float rightBottomY = this.currentBound.getMinY();

	      Layer currentLayer = this.mapView.getCurrentLayer();
	      float columnDistance = this.mapView.getTileGeoOriWidth();
	      float rowDistance = this.mapView.getTileGeoOriHeight();

	      this.pendingTasks.clear();

	      // walk each column upwards, moving to the next column once past the top edge
	      int column = 0;
	      while (true) {
	          int row = 0;
	          while (true) { 
	            this.tempPoint.setX(leftTopX + column * columnDistance);
	            this.tempPoint.setY(rightBottomY + row * rowDistance);
	            Tile tile = getTileAt(currentLayer, this.tempPoint);
	            if ((tile != null) && 
	              (!this.tileCache.containsKey(tile)) && (!(this.runningTasks.containsKey(tile)))) {
	              // Constructing the task already registers it in runningTasks, so a tile in this
	              // list counts as in flight.
	              this.pendingTasks.add(new TileLoadTask(currentLayer, this.layerType, tile, true, this.saveToLocal));
	            }

	            if (tile.getGeoBottom() > leftTopY) {
	              column++;
	              break;
	            }

	            if (tile.getGeoLeft() > rightBottomX) {
	              // The sort uses the currentBound set above, so the nearest tiles reach the
	              // executor first.
	              Collections.sort(this.pendingTasks, this.taskComparator);
	              for (TileLoadTask task : pendingTasks) {
	                this.mapView.getReadBaseExecutor().execute(task);
	              }
	              // Recorded only after the tasks are submitted, so the next call with the same
	              // bound does nothing.
	              this.lastBound = this.mapView.getBound();
	              invalidate();
	              cancelStaleTasks(this.currentBound);
	              return;
	            }
	            row++;
	          }
	      }
    }
}

/**
 * Cancels running tasks whose layer index is not the current one or whose tile no longer
 * intersects the bound. The Rect takes its top from the geo bottom, the same layout as
 * CachedTile.bounds. A cancelled task stays in runningTasks until its run ends.
 */
private void cancelStaleTasks(Bound currentBound) {
    Rect viewPortRect = new Rect((int)currentBound.getMinX(), (int)currentBound.getMinY(), (int)currentBound.getMaxX(), (int)currentBound.getMaxY());
    Rect rect = new Rect();
    for (TileLoadTask task : runningTasks.values()){
      rect.left = (int)task.tile.getGeoLeft();
      rect.top = (int)task.tile.getGeoBottom();
      rect.right = (int)task.tile.getGeoRight();
      rect.bottom = (int)task.tile.getGeoTop();
      if ((task.layer.getIndex() != this.currentLayerIndex) || (!(Rect.intersects(viewPortRect, rect)))){
              task.cancel();
              Log.d("TE", "TERM");
      }
    }
  }

  private void submitWriteTask(TileWriteTask task)
  {
    this.mapView.getWriteExecutor().execute(task);
  }

  public void onTaskFinished() {
  }

  /**
   * Only geo and satellite layers set pendingStill; it is called on a task's first download
   * attempt.
   */
  public void flagMapRefresh() {
    if ((this.layerType == MapView.LayerType.geo) || (this.layerType == MapView.LayerType.satellite))
      this.mapView.pendingStill = true;
  }

  /**
   * Finds the tile under the probe point through the current layer's layout.
   */
  private Tile getTileAt(Layer layer, Point point)
  {
    return this.mapView.getCurrentLayer().getLayout().getTile(layer, this.tempPoint);
  }

  /**
   * Drops the cache and the task bookkeeping without cancelling running tasks, so a task already
   * queued can still post its tile. lastBound set to null forces the next updateTiles to rescan.
   */
  public void clearTiles() {
    this.tileCache.clear();
    this.sortedNodes.clear();
    this.visibleTiles.clear();
    this.pendingTasks.clear();

    this.runningTasks.clear();
    this.lastBound = null;
  }

  /**
   * Also invalidates, so the emptied view repaints.
   */
  public void clear() {
    clearTiles();
    invalidate();
  }

  /**
   * The cache key ignores the layer type, so a mode switch drops the old tiles and reloads at once.
   */
  public void onPreRefresh() {
    clearTiles();
    updateTiles();
  }

  /**
   * Captures the map's bound, geo size per pixel, view size and current layer index for onDraw;
   * when hidden, only the tranfic check runs.
   */
  public void updateViewport(int width, int height) {
    checkTranficAvailability();
    if (getVisibility() == View.VISIBLE) {
      this.viewBound = this.mapView.getBound();
      this.pixelGeoWidth = this.mapView.getPixelGeoWidth();
      this.pixelGeoHeight = this.mapView.getPixelGeoHeight();
      this.viewWidth = getWidth();
      this.viewHeight = getHeight();
      this.currentLayerIndex = this.mapView.getCurrentLayer().getIndex();
      invalidate();
    }
  }

  /**
   * For the tranfic layer only. When the place matches one of the listed cities and the index is
   * above 16, the flag is cleared, and the map view is told only if the layer is visible. The
   * notice comes once until the index drops below 17, which sets the flag again.
   */
  private void checkTranficAvailability() {
    if (this.layerType == MapView.LayerType.tranfic) {
      Layer currentLayer = this.mapView.getCurrentLayer();
      if (currentLayer != null) {
        int level = currentLayer.getIndex();
        Place place = this.mapView.getCurrentPlace();
        if ((place != null) && (isTranficCity(place)) && (level > 16)) {
          if (this.tranficAvailable) {
            if (getVisibility() == View.VISIBLE) {
              this.mapView.onTranficNotAvailable();
            }
            this.tranficAvailable = false;
          }
        }

        if (level < 17)
          this.tranficAvailable = true;
      }
    }
  }

  /**
   * Compares the place name exactly with four fixed names; a null place or a null name gives
   * false.
   */
  private boolean isTranficCity(Place place)
  {
    if (place != null) {
      String name = place.getName();
      if (("北京".equals(name)) || ("上海".equals(name)) || ("广州".equals(name)) || ("深圳".equals(name))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Appends each cache node's toString in braces, in the cache map's iteration order.
   */
  public void appendCacheState(StringBuilder builder) {
    for (LRUCache<Tile, CachedTile>.CacheNode node : this.tileCache.getNodes().values()) {
      builder.append("{").append(node).append("}");
    }
  }

  /**
   * Ranks nodes as the current layer first, then the layers below it, then the layers above it,
   * nearest first on each side. Example with current 15: 15, 14, 13, 16, 17. Current-layer tiles
   * compare equal, and Collections.sort is stable, so they keep their order.
   */
  private class CacheNodeComparator
    implements Comparator<LRUCache<Tile, LayerView.CachedTile>.CacheNode>
  {
    private CacheNodeComparator()
    {
    }

    @Override
    public int compare(LRUCache<Tile, LayerView.CachedTile>.CacheNode node1, LRUCache<Tile, LayerView.CachedTile>.CacheNode node2)
    {
      LayerView.CachedTile t1 = node1.getValue();
      LayerView.CachedTile t2 = node2.getValue();

      int ret = compareCurrentLayer(t1, t2);
      if (ret != 0) {
        return ret;
      }
      if ((t1.layerIndex == currentLayerIndex) && (t2.layerIndex == currentLayerIndex)) {
        return 0;
      }
      ret = compareAboveCurrent(t1, t2);
      if (ret != 0) {
        return ret;
      }
      return compareByLayerDistance(t1, t2);
    }
  }

  /**
   * Ascending layer index, the order in which drawTiles paints.
   */
  private class ZOrderComparator
    implements Comparator<LayerView.CachedTile>
  {
    private ZOrderComparator()
    {
    }

    @Override
    public int compare(LayerView.CachedTile t1, LayerView.CachedTile t2)
    {
      return t1.layerIndex - t2.layerIndex;
    }
  }

  /**
   * Writes the raw bytes of a downloaded tile into the JNI store on the write executor; a false
   * result or a thrown error is only logged.
   */
  class TileWriteTask
    implements Runnable
  {
    public int layerType;
    public int layerIndex;
    public int imageX;
    public int imageY;
    public byte[] tileData;

    TileWriteTask()
    {
    }

    @Override
	public void run()
    {
      try
      {
        if (!(JniWrapper.addTile(this.layerType, this.layerIndex, this.imageX, this.imageY, this.tileData)))
          Log.e("jni", "error when invoke Jni.addTile");
      }
      catch (Throwable ex)
      {
        Log.e("jni", "error when invoke Jni.addTile", ex);
      }
    }
  }

  /**
   * Loads one tile. A JNI miss re-submits the task to the network executor; a success becomes a
   * CachedTile that is posted to the handler. The task stays in runningTasks across re-submissions
   * and leaves it in finally otherwise.
   */
  class TileLoadTask
    implements Runnable
  {
    private Layer layer;
    private MapView.LayerType layerType;
    Tile tile;
    /**
     * Set before a network retry, so flagMapRefresh runs only on the first download attempt.
     */
    private boolean networkRequested = false;

    private boolean useJniSource;
    private boolean cacheToJni;

    /**
     * Volatile so that a cancel issued from another thread is seen by run and by the handler.
     */
    private volatile boolean cancelled = false;
    private volatile HttpGet httpRequest = null;
    LayerView.CachedTile cachedTile;

    @Override
	public String toString() { if (!(this.cancelled)) {
        StringBuilder builder = new StringBuilder();
        builder.append("l").append(this.layer.getIndex()).append(" X").append(this.tile.getImageX()).append(" Y").append(this.tile.getImageY()).append(" B");

        builder.append(this.cancelled).append(" H").append(this.httpRequest != null);

        return builder.toString();
      }
      return "";
    }

    public TileLoadTask(Layer layer, MapView.LayerType layerType, Tile tile, boolean useCache, boolean saveToLocal) {
      this.layer = layer;
      this.layerType = layerType;
      this.tile = tile;

      this.useJniSource = useCache;
      this.cacheToJni = saveToLocal;

      // Registered here rather than when the task starts, so the tile counts as in flight as soon
      // as updateTiles queues it.
      LayerView.this.runningTasks.put(tile, this);
    }

    /**
     * Aborting the live request unblocks a download in progress; a task that has not started only
     * sees the flag.
     */
    public void cancel() {
      this.cancelled = true;
      if (this.httpRequest != null) {
        this.httpRequest.abort();
      }
    }

    public byte[] downloadTile()
    {
      if (!(this.networkRequested)) {
        LayerView.this.flagMapRefresh();
      }

      StringBuilder builder = new StringBuilder(72);
      builder.append(TileSource.getTileUrl(this.layerType, this.tile.getImageY())).append(this.tile.getPath()).append(TileSource.getFileExtension(this.layerType));

      // A previous request of this task is aborted before it is replaced.
      if (this.httpRequest != null) {
        this.httpRequest.abort();
      }

      this.httpRequest = new HttpGet(builder.toString());

      HttpParams params = this.httpRequest.getParams();
      // Connect and read timeouts of two seconds bound each attempt.
      HttpConnectionParams.setConnectionTimeout(params, 2000);
      HttpConnectionParams.setSoTimeout(params, 2000);
      
      byte[] tileData = null;
	try {
		// Any failure, including an abort by cancel, leaves null, which run treats as a miss.
		tileData = HttpUtils.httpGetBytes(this.httpRequest);
	} catch (Throwable x) {

	}
      return tileData;
    }

    /**
     * True while the task is not cancelled, the map's current layer index equals the task's, and
     * the view's layer type is still the one the task was built with. It is checked before
     * loading, after loading, before posting, and again in TileHandler.
     */
    final boolean isStillCurrent() {
      return (!(this.cancelled)) && 
     LayerView.this.mapView.getCurrentLayer().getIndex() == this.layer.getIndex()
    		  &&LayerView.this.layerType == this.layerType;
  }

    @Override
	public void run() {
      boolean removeTask = true;
      try
      {
        if (isStillCurrent())
        {
          byte[] tileData;
          if (useJniSource) {
            tileData = JniWrapper.getTile(LayerView.this.layerType.getValue(), this.layer.getIndex(), this.tile.getImageX(), this.tile.getImageY());
          }
          else tileData = downloadTile();

          if (tileData != null)
          {
            // Checked again because the load may take long enough for the map to change.
            if (!(isStillCurrent())) {
              return;
            }

        	Bitmap decBmp = BitmapFactory.decodeByteArray(tileData, 0, tileData.length);
        	Bitmap bitmap = decBmp;
            if (decBmp != null) {
              // Debug mode copies the bitmap to ARGB_4444 and draws its outline and its layer and
              // image coordinates on it.
              if (LayerView.this.mapView.debugMode) {
               	 bitmap = Bitmap.createBitmap(decBmp.getWidth(), decBmp.getHeight(), Bitmap.Config.ARGB_4444);
            	 
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(decBmp, 0.0F, 0.0F, null);
                canvas.drawRect(0.0F, 0.0F, decBmp.getWidth() - 1, decBmp.getHeight() - 1, LayerView.this.borderPaint);
                canvas.drawText("l:" + this.layer.getIndex() + " ix:" + this.tile.getImageX() + " iy:" + this.tile.getImageY(), 10.0F, 10.0F, LayerView.this.borderPaint);
                decBmp.recycle();
              }

              this.cachedTile = new LayerView.CachedTile();
              this.cachedTile.imageView = new ImageView(getContext());
              this.cachedTile.imageView.setImageBitmap(bitmap);
              this.cachedTile.bitmap = bitmap;
              // Top takes the geo bottom and bottom takes the geo top; geo max Y is the top of the
              // map, so the Rect has top < bottom and Rect.intersects and contains work.
              this.cachedTile.bounds.left = (int)this.tile.getGeoLeft();
              this.cachedTile.bounds.bottom = (int)this.tile.getGeoTop();
              this.cachedTile.bounds.top = (int)this.tile.getGeoBottom();
              this.cachedTile.bounds.right = (int)this.tile.getGeoRight();
              this.cachedTile.layerIndex = this.layer.getIndex();
              this.cachedTile.tile = this.tile;

              // Hands the task to the main thread, where TileHandler puts cachedTile into the
              // cache.
              if (isStillCurrent()) {
                Message message = LayerView.this.handler.obtainMessage();
                message.obj = this;
                LayerView.this.handler.sendMessage(message);
              }

              // Only tiles that came from the network are written back to the JNI store, and only
              // when saveToLocal was set.
              if ((!(this.useJniSource)) && (this.cacheToJni)){
            	 TileWriteTask writeTask = new TileWriteTask();
            	 writeTask.layerType = this.layerType.getValue();
                 writeTask.layerIndex = this.layer.getIndex();
                 writeTask.imageX = this.tile.getImageX();
                 writeTask.imageY = this.tile.getImageY();
                 writeTask.tileData = tileData;
                 LayerView.this.submitWriteTask(writeTask);
            	  
              }
            }
          }
          else {
            // On a JNI miss the task switches to the network and runs again on the network
            // executor, keeping its runningTasks entry.
            if (this.useJniSource) {
              this.useJniSource = false;
              removeTask = false;
              LayerView.this.mapView.getReadBaseFromNetExecutor().execute(this);
            }
            else if (isStillCurrent()) {
              this.networkRequested = true;
              removeTask = false;
              LayerView.this.mapView.getReadBaseFromNetExecutor().execute(this);
            }
          }
        }
      }
      finally {
        if (removeTask) {
          // The two-argument remove deletes the entry only if it still maps to this task.
          LayerView.this.runningTasks.remove(this.tile, this);
        }
        LayerView.this.onTaskFinished();
      }
    }
  }

  /**
   * A decoded tile ready to draw: bounds in geo units, layerIndex for ordering, and occludingRects
   * refilled by drawTiles on every frame. After eviction imageView is null, and draw does nothing.
   */
  class CachedTile
  {
    Tile tile;
    int layerIndex;

    ArrayList<Rect> occludingRects = null;
    Rect bounds;
    ImageView imageView;
    public Bitmap bitmap;

    private CachedTile()
    {
      this.bounds = new Rect();
    }

    @Override
	public String toString()
    {
      return "l:" + this.layerIndex + " ix:" + this.tile.getImageX() + " iy:" + this.tile.getImageY();
    }

    public void draw(Canvas canvas) {
      if (this.imageView != null)
        this.imageView.draw(canvas);
    }
  }
}
