/*
 * Keeps a rectangular grid of TileView objects that covers the view around the map's current geo
 * origin, loads their images on background executors and draws them as one translated block.
 * fillTiles builds the grid from scratch, growing outward from a center tile until both axes pass
 * the view edges. updateVisibleTiles adjusts an existing grid after the origin moves: it trims
 * columns and rows lying beyond the new geo corners, then adds ones where the grid falls short.
 * Both paths keep the leftTopTile and rightBottomTile fields in step with the grid's corners, and
 * onDraw offsets every tile from leftTopTile's layout position. Finished loads are handed back by
 * posting the TileView to the map view's drawHandler.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.util.BeanFactory;
import com.evrovan.map.mobile.mapsdk.util.MapList;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Layout;
import com.evrovan.map.mobile.model.Tile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Executor;

class TileLayerView extends View {

    private static final String TAG = "LayerView";
    /**
     * Tile behind the grid's top-left view. Its layout offsets place the whole grid in onDraw, and
     * while it is null onDraw draws nothing and updateVisibleTiles falls back to a full fill.
     */
    private Tile leftTopTile;
    /**
     * Tile behind the grid's bottom-right view, compared with the wanted corner to decide trimming
     * and extending on the right and bottom edges.
     */
    private Tile rightBottomTile;
    /**
     * Passed to each new TileView as its cache-write flag.
     */
    private boolean animated = true;
    public boolean geoLayer = false;
    /**
     * Set by onLayout; fills and updates take the view center and the view's geo extent from
     * these.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    boolean ready = true;
    private Random random = new Random();
    /**
     * Tiles are loaded only while the grid holds at most this many views; views added past that
     * stay in the grid without a load.
     */
    private int maxCachedTiles = 30;
    MapView mapView;
    /**
     * The outer list holds columns from left to right and each inner list holds one column from
     * top to bottom, as the index walk in onDraw shows.
     */
    private MapList<TileView> tileList;
    public MapView.LayerType layerType;
    public static int instances = 0;
    /**
     * Fallback executor for loadTile when no layer-specific executor is picked.
     */
    Executor executor = BeanFactory.getBean(Executor.class);

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only INVISIBLE empties the grid, and every visibility guard in this class also tests
        // INVISIBLE alone, so a GONE view keeps its tiles and still fills.
        if (visibility == View.INVISIBLE) {
            clearTiles();
        }
    }

    public TileLayerView(final MapView mapView, final Context ctx, Layer layer, MapView.LayerType layerType, boolean animated) {
        super(ctx);

        this.mapView = mapView;
        tileList = new MapList<TileView>();
        // Each view the grid reports as removed has its pending work cancelled through
        // TileView.cancel.
        tileList.setMapListListener(new MapList.MapListListener<TileView>() {

            @Override
            public void onItemRemoved(TileView tile) {
                tile.cancel();
            }
        });
        this.layerType = layerType;
        this.animated = animated;
        // geoLayer decides whether refreshTiles calls onPreRefresh before a rebuild.
        if (this.layerType == MapView.LayerType.geo) {
            geoLayer = true;
        } else {
            geoLayer = false;
        }
    }

    public TileLayerView(final MapView mapView, final Context ctx, Layer layer, MapView.LayerType layerType) {
        this(mapView, ctx, layer, layerType, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is stored only on a changed layout. Any changed layout while VISIBLE then
        // rebuilds the grid without fade, since refresh passes within=false on as fillTiles' fade
        // flag.
        if (changed) {
            int w = right - left;
            int h = bottom - top;
            if ((w != viewWidth || h != viewHeight) && changed) {
                viewWidth = w;
                viewHeight = h;
            }
            if (this.getVisibility() == VISIBLE) {
                refresh(true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a fill has set leftTopTile.
        if (leftTopTile != null) {
            Layer layer = mapView.getCurrentLayer();
            Layout layout = layer.getLayout();

            float tileWidth = mapView.layers.tileSize;
            float tileHeight = mapView.layers.tileSize;

            Matrix global;
            global = canvas.getMatrix();


            LinkedList<LinkedList<TileView>> xylist = tileList.getMapList();
            int xIndex = 0;
            // Scales the layout offset from tile pixels to the drawn tile size; y reuses the width
            // ratio, so tiles are treated as square. Example: offset -40 with tileSize 512 and
            // tile pixel width 256 gives x -80.
            float x = leftTopTile.getLayoutLeft() * (tileWidth / layout.getTilePixelWidth());
            float y = leftTopTile.getLayoutTop() * (tileWidth / layout.getTilePixelWidth());
            for (LinkedList<TileView> ylist : xylist) {
                int yIndex = 0;
                for (TileView tile : ylist) {
                    // Each tile gets its own matrix: a translation to the grid origin plus its
                    // column and row steps, followed by the canvas's own transform. Example: x
                    // -80, tileSize 512, column 2 and row 1 place the tile at (944, y + 512)
                    // before the global matrix.
                    Matrix local = new Matrix();
                    local.postTranslate(x, y);
                    local.postTranslate(xIndex * tileWidth, yIndex * tileHeight);
                    local.postConcat(global);

                    canvas.setMatrix(local);
                    tile.draw(canvas);
                    yIndex += 1;
                }
                xIndex += 1;
            }
        }
    }

    /**
     * Rebuilds the grid from nothing. It places the tile under the view center, adds row pairs and
     * column pairs, then records the corner tiles and repositions the grid through centerTile.
     */
    private void fillTiles(boolean fade) {
        if (this.getVisibility() == INVISIBLE) {
            return;
        }

        prepare();
        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();

        float s = mapView.getTileViewScaleRate();
        float tileWidth = mapView.layers.tileSize;
        float tileHeight = mapView.layers.tileSize;
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        float centerTileLeft = centerX - mapView.getLayersEdgeWidth() / 2;
        float centerTileTop = centerY - mapView.getLayersEdgeHeight() / 2;

        // The old grid is dropped first, so the center tile becomes the grid's single cell.
        clearTiles();
        ArrayList<TileView> centerTileList = new ArrayList<TileView>(1);
        centerTileList.add(createTileAt(centerX, centerY, s, fade));
        tileList.addBottom(centerTileList, false);

        // Grow the grid outward from the center tile, a column pair or a row pair at a time,
        // until it covers the whole view.
        boolean xPadding = true;
        boolean yPadding = true;
        while (true) {
            int yCount = tileList.getRows();
            int xCount = tileList.getColumns();
            // The loop ends only once both flags are cleared. While columns still need padding, a
            // column pair is added when rows outnumber columns or rows are done; otherwise a row
            // pair is added. The grid grows 1x1, then 1 column by 3 rows, then 3x3, then 3 columns
            // by 5 rows, so both sizes stay odd.
            if (xPadding && (yCount > xCount || !yPadding)) {
                yCount += 1;
                // A new column holds 2*yHalf-1 tiles, matching the odd row count. With 3 rows,
                // yCount 4 gives yHalf 2: the center tile plus one step above and one below.
                int yHalf = yCount / 2;
                // (xCount + 1) / 2 is integer division, so with 3 columns the new left column sits
                // 2 tile widths left of the center.
                float leftX = centerX - (xCount + 1) / 2 * tileWidth;
                LinkedList<TileView> leftTileList = new LinkedList<TileView>();
                for (int i = 0; i < yHalf; i += 1) {
                    if (i == 0) {
                        leftTileList.addLast(createTileAt(leftX, centerY, s, fade));
                    } else {
                        // addFirst for tiles above and addLast for tiles below keeps each column
                        // ordered from top to bottom.
                        leftTileList.addFirst(createTileAt(leftX, centerY - i * tileHeight, s, fade));
                        leftTileList.addLast(createTileAt(leftX, centerY + i * tileHeight, s, fade));
                    }
                }

                tileList.addLeft(leftTileList, false);
                xCount += 1;
                float rightX = centerX + (xCount / 2) * tileWidth;
                LinkedList<TileView> rightTileList = new LinkedList<TileView>();
                for (int i = 0; i < yHalf; i += 1) {
                    if (i == 0) {
                        rightTileList.addLast(createTileAt(rightX, centerY, s, fade));
                    } else {
                        rightTileList.addFirst(createTileAt(rightX, centerY - i * tileHeight, s, fade));
                        rightTileList.addLast(createTileAt(rightX, centerY + i * tileHeight, s, fade));
                    }
                }

                tileList.addRight(rightTileList, false);

                // Column padding stops once the latest pair lies past both side edges.
                if (leftX < 0 && rightX > viewWidth) {
                    xPadding = false;

                }
                continue;
            }
            if (!yPadding) {
                break;
            }
            xCount += 1;
            int xHalf = xCount / 2;
            // Rows step by tileWidth, which relies on square tiles.
            float topY = centerY - (yCount + 1) / 2 * tileWidth;
            LinkedList<TileView> topTileList = new LinkedList<TileView>();
            for (int i = 0; i < xHalf; i += 1) {
                if (i == 0) {
                    topTileList.addLast(createTileAt(centerX, topY, s, fade));
                } else {
                    topTileList.addFirst(createTileAt(centerX - i * tileWidth, topY, s, fade));
                    topTileList.addLast(createTileAt(centerX + i * tileWidth, topY, s, fade));
                }
            }

            tileList.addTop(topTileList, false);
            yCount += 1;
            float bottomY = centerY + (yCount / 2) * tileWidth;
            LinkedList<TileView> bottomTileList = new LinkedList<TileView>();
            for (int i = 0; i < xHalf; i += 1) {
                if (i == 0) {
                    bottomTileList.addLast(createTileAt(centerX, bottomY, s, fade));
                } else {
                    bottomTileList.addFirst(createTileAt(centerX - i * tileWidth, bottomY, s, fade));
                    bottomTileList.addLast(createTileAt(centerX + i * tileWidth, bottomY, s, fade));
                }
            }

            tileList.addBottom(bottomTileList, false);

            // Row padding stops once the latest pair lies past both the top and bottom edges.
            if (topY < 0 && bottomY > viewHeight) {
                yPadding = false;
            }
        }
        // The corners are read after the loop. centerTile then rewrites leftTopTile's layout
        // offsets, which onDraw uses to place the grid.
        leftTopTile = tileList.getLeftTop().getTile();


        centerTile(leftTopTile, tileWidth, tileHeight);

        rightBottomTile = tileList.getRightBottom().getTile();


    }

    private void prepare() {


    }

    public void refresh(boolean fade) {
        refreshTiles(fade, false);
    }

    /**
     * With fade set, the grid is rebuilt through fillTiles(within), where within becomes the new
     * tiles' fade flag, and onLayoutChanged follows; onPreRefresh runs first only for a geo layer
     * with within set. Without fade, the incremental update runs instead.
     */
    public void refreshTiles(boolean fade, boolean within) {
        if (this.getVisibility() == INVISIBLE) {
            return;
        }
        if (fade) {
            if (within && geoLayer) {
                onPreRefresh();
            }
            fillTiles(within);
            onLayoutChanged();
        } else {
            updateTiles(within);
        }
    }

    public void onPreRefresh() {

    }

    private void clearTiles() {
        if (tileList != null) {
            tileList.clear();
        }
    }

    // Offsets the left-top tile so that the tile grid is centered on the view.
    private void centerTile(Tile leftTopTile, float tileWidth, float tileHeight) {
        float s = mapView.layers.getLayerScale();
        // Example with s 1, 5 columns, tileWidth 256, viewWidth 800 and layout left 0: offsetLeft
        // = 512 - 0 - 400 = 112, so the new left is -112. The middle column then starts at -112 +
        // 2*256 = 400, the view's center x, when onDraw's scale factor is 1.
        int offsetLeft = (int) ((tileList.getColumns() - 1) * tileWidth / 2f - leftTopTile.getLayoutLeft() * s - viewWidth / 2);
        int offsetTop = (int) ((tileList.getRows() - 1) * tileHeight / 2f - leftTopTile.getLayoutTop() * s - viewHeight / 2);
        leftTopTile.setLayoutLeft(-(int) (offsetLeft / s));
        leftTopTile.setetLayoutTop(-(int) (offsetTop / s));
    }

    public void onLayoutChanged() {

    }

    /**
     * Maps view pixel (x, y) to a geo point and wraps the layout tile containing it. For example,
     * with width 800, x 912 and pixel geo width 2, tX is originX + 224.
     */
    private TileView createTileAt(float x, float y, float s, boolean fade) {
        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();

        int matrix_x = mapView.state.originX;
        int matrix_y = mapView.state.originY;
        float width = viewWidth;
        float height = viewHeight;
        // Screen offsets from the view center become geo offsets, and y is subtracted because
        // screen y grows downward while geo y grows upward. Example: height 600, y 200 and pixel
        // geo height 3 give tY = originY + 300.
        float tX = matrix_x + (x - width / 2f) * mapView.getPixelGeoWidth();
        float tY = matrix_y - (y - height / 2f) * mapView.getPixelGeoHeight();

        Tile tile = layout.getTile(layer, new Point(tX, tY, 0.0F, null));
        TileView tileView = createTileView(tile, fade);
        int left = (int) (tile.getLayoutLeft() * s + x);
        int top = (int) (tile.getLayoutTop() * s + y);

        final int tileSize = mapView.layers.tileSize;

        // The size is checked before this view joins the grid, so creation order decides which
        // views past the limit stay unloaded.
        if (tileList.size() <= this.maxCachedTiles) {
            loadTile(tileView);
        }


        return tileView;

    }

    /**
     * Runs the blocking TileView.loadTile on an executor chosen by layer type: geo and satellite
     * share the base reader, satellite_road and tranfic each have their own, and any other type or
     * a null result uses the bean executor. On success the view is posted in a Message to
     * mapView.drawHandler; a failed load is only logged.
     */
    private void loadTile(final TileView tileView) {
        Executor tExecutor = null;
        if (tileView.layerType == MapView.LayerType.geo || tileView.layerType == MapView.LayerType.satellite) {
            tExecutor = mapView.getReadBaseExecutor();
        } else if (tileView.layerType == MapView.LayerType.satellite_road) {
            tExecutor = mapView.getReadRoadExecutor();
        } else if (tileView.layerType == MapView.LayerType.tranfic) {
            tExecutor = mapView.getReadTranficExecutor();
        }
        if (tExecutor == null) {
            tExecutor = executor;
        }
        tExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (tileView != null) {
                    Log.d("peek", "start get tile " + tileView.getTile().getPath());
                    boolean ok = tileView.loadTile();
                    if (ok) {
                        Log.d("peek", "success get tile " + tileView.getTile().getPath());
                        Message msg = Message.obtain();
                        msg.obj = tileView;
                        mapView.drawHandler.sendMessage(msg);
                    } else {
                        Log.d("peek", "failed get tile " + tileView.getTile().getPath());
                    }
                }
            }
        });
    }

    /**
     * Incremental counterpart of fillTiles, skipped while INVISIBLE.
     */
    public void updateTiles(boolean after) {
        if (this.getVisibility() == INVISIBLE) {
            return;
        }
        prepare();
        long startTime = System.currentTimeMillis();

        updateVisibleTiles();

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > 10) {
        }
    }

    /**
     * Builds a tileSize square view for the tile. animated sets cache writes and fade sets
     * fade-in; starting the load is left to the caller.
     */
    private TileView createTileView(Tile tile, boolean fade) {
        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();

        float tileWidth = mapView.layers.tileSize;
        float tileHeight = mapView.layers.tileSize;

        TileView view = new TileView(this.getContext(), this, tile, layerType);
        view.bind(this, tile, layerType);
        view.setCacheWriteEnabled(animated);
        view.setFadeEnabled(fade);
        view.layout(0, 0, (int) tileWidth, (int) tileHeight);
        return view;
    }

    /**
     * Finds the layout tiles under the view's geo corners, half the view's geo width and height
     * from the origin. It trims grid edges that lie beyond them and then extends edges that fall
     * short. If trimming empties the grid, it rebuilds with refresh(true) instead.
     */
    private void updateVisibleTiles() {
        if (this.getVisibility() == INVISIBLE) {
            return;
        }
        if (leftTopTile == null) {
            fillTiles(false);
            return;
        }

        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();

        int matrix_x = mapView.state.originX;
        int matrix_y = mapView.state.originY;
        // Steps here are geo units, not pixels; the height reuses the geo width, so tiles are
        // treated as square.
        float tileWidth = layout.getTileGeoWidth();
        float tileHeight = layout.getTileGeoWidth();

        float hWidth = viewWidth * (mapView.layers.getGeoWidthPerPixel()) / 2f;
        float hHeight = viewHeight * (mapView.layers.getGeoHeightPerPixel()) / 2f;
        // The top-left corner adds hHeight because geo y grows upward.
        Tile leftTopTile = layout.getTile(layer, new Point(matrix_x - hWidth, matrix_y + hHeight, 0.0F, null));
        Tile rightBottomTile = layout.getTile(layer, new Point(matrix_x + hWidth, matrix_y - hHeight, 0.0F, null));


        trimLeftTop(leftTopTile, tileWidth, tileHeight);
        trimRightBottom(rightBottomTile, tileWidth, tileHeight);

        if (tileList.size() == 0) {
            refresh(true);
        } else {
            extendLeftTop(leftTopTile, tileWidth, tileHeight);
            extendRightBottom(rightBottomTile, tileWidth, tileHeight);

            // The corner tile found from the layout carries the current layout offsets; copying
            // them onto the grid's corner tile moves the drawn grid.
            this.leftTopTile.setLayoutLeft(leftTopTile.getLayoutLeft());
            this.leftTopTile.setetLayoutTop(leftTopTile.getLayoutTop());

            mapView.invalidate();
        }
    }

    /**
     * Adds columns on the right while the wanted corner lies right of the grid's corner, then rows
     * below while it lies lower. Each new tile is looked up by a geo center one tileWidth or
     * tileHeight past the corner, and the queued tiles load only after both loops.
     */
    private void extendRightBottom(Tile rightBottom, float tileWidth, float tileHeight) {
        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();
        ArrayList<TileView> needLoadingTiles = new ArrayList<TileView>(tileList.size());

        while (rightBottom.getCenterX() > this.rightBottomTile.getCenterX()) {
            LinkedList<TileView> y = new LinkedList<TileView>();
            int count = tileList.getRows();
            double centerX = this.rightBottomTile.getCenterX() + tileWidth;
            for (int i = 0; i < count; i += 1) {
                // Walks upward from the bottom row in geo y; addFirst turns that walk into a
                // top-to-bottom column.
                double centerY = this.rightBottomTile.getCenterY() + i * tileHeight;
                Tile tile = layout.getTile(layer, new Point((float) centerX, (float) centerY, 0.0F, null));
                TileView tileView = createTileView(tile, false);
                y.addFirst(tileView);
            }
            tileList.addRight(y, false);
            // Checked after the add, so a whole column either loads or doesn't. Example: a 5x5
            // grid plus a 5-tile column holds 30 and loads; the next column makes 35 and does not.
            if (tileList.size() <= maxCachedTiles) {
                needLoadingTiles.addAll(y);
            }
            this.rightBottomTile = tileList.getRightBottom().getTile();
        }
        while (rightBottom.getCenterY() < this.rightBottomTile.getCenterY()) {
            LinkedList<TileView> x = new LinkedList<TileView>();
            int count = tileList.getColumns();
            double centerY = this.rightBottomTile.getCenterY() - tileHeight;
            for (int i = 0; i < count; i += 1) {
                // Walks leftward from the right column; addFirst turns that walk into a
                // left-to-right row.
                double centerX = this.rightBottomTile.getCenterX() - i * tileWidth;
                Tile tile = layout.getTile(layer, new Point((float) centerX, (float) centerY, 0.0F, null));
                TileView tileView = createTileView(tile, false);
                x.addFirst(tileView);
            }

            tileList.addBottom(x, false);

            if (tileList.size() <= maxCachedTiles) {
                needLoadingTiles.addAll(x);
            }
            this.rightBottomTile = tileList.getRightBottom().getTile();
        }
        loadTiles(needLoadingTiles);

    }

    /**
     * Mirror of extendRightBottom: adds columns on the left while the wanted corner lies further
     * left, then rows on top while it lies higher. Inside the loops leftTopTile is the field and
     * left is the wanted corner.
     */
    private void extendLeftTop(Tile left, float tileWidth, float tileHeight) {
        Layer layer = mapView.getCurrentLayer();
        Layout layout = layer.getLayout();
        ArrayList<TileView> needLoadingTiles = new ArrayList<TileView>(tileList.size());


        while (left.getCenterX() < leftTopTile.getCenterX()) {
            LinkedList<TileView> y = new LinkedList<TileView>();
            int count = tileList.getRows();
            double centerX = leftTopTile.getCenterX() - tileWidth;
            for (int i = 0; i < count; i += 1) {
                // Walks downward from the top row; addLast keeps the column ordered from top to
                // bottom.
                double centerY = leftTopTile.getCenterY() - i * tileHeight;
                Tile tile = layout.getTile(layer, new Point((float) centerX, (float) centerY, 0.0F, null));
                TileView tileView = createTileView(tile, false);
                y.addLast(tileView);
            }
            tileList.addLeft(y, false);
            if (tileList.size() <= maxCachedTiles) {
                needLoadingTiles.addAll(y);
            }
            leftTopTile = tileList.getLeftTop().getTile();
        }
        while (left.getCenterY() > leftTopTile.getCenterY()) {
            LinkedList<TileView> x = new LinkedList<TileView>();
            int count = tileList.getColumns();
            double centerY = leftTopTile.getCenterY() + tileHeight;
            for (int i = 0; i < count; i += 1) {
                double centerX = leftTopTile.getCenterX() + i * tileWidth;
                Tile tile = layout.getTile(layer, new Point((float) centerX, (float) centerY, 0.0F, null));
                TileView tileView = createTileView(tile, false);
                x.addLast(tileView);
            }
            tileList.addTop(x, false);
            if (tileList.size() <= maxCachedTiles) {
                needLoadingTiles.addAll(x);
            }
            leftTopTile = tileList.getLeftTop().getTile();
        }
        loadTiles(needLoadingTiles);
    }

    private void loadTiles(ArrayList<TileView> needLoadingTiles) {
        if (needLoadingTiles.size() > 0) {
            for (TileView tile : needLoadingTiles) {
                loadTile(tile);
            }
        }
    }

    /**
     * Removes right columns while the wanted corner is left of the grid's corner, then bottom rows
     * while it is higher. It stops early if the grid empties or no corner view is left.
     */
    private void trimRightBottom(Tile rightBottom, float tileWidth, float tileHeight) {
        while (rightBottom.getCenterX() < this.rightBottomTile.getCenterX()) {
            if (tileList.size() <= 0) {
                break;
            }
            tileList.removeRight();
            TileView tileView = tileList.getRightBottom();
            if (tileView == null) {
                break;
            }
            this.rightBottomTile = tileView.getTile();
        }
        while (rightBottom.getCenterY() > this.rightBottomTile.getCenterY()) {
            if (tileList.size() <= 0) {
                break;
            }
            tileList.removeBottom();
            TileView tileView = tileList.getRightBottom();
            if (tileView == null) {
                break;
            }
            this.rightBottomTile = tileView.getTile();
        }
    }

    /**
     * Removes left columns while the wanted corner is right of the grid's corner, then top rows
     * while it is lower. It stops early if the grid empties or no corner view is left.
     */
    private void trimLeftTop(Tile left, float tileWidth, float tileHeight) {
        while (left.getCenterX() > leftTopTile.getCenterX()) {
            if (tileList.size() <= 0) {
                break;
            }
            tileList.removeLeft();
            TileView tileView = tileList.getLeftTop();
            if (tileView == null) {
                break;
            }
            leftTopTile = tileView.getTile();
        }
        while (left.getCenterY() < leftTopTile.getCenterY()) {
            if (tileList.size() <= 0) {
                break;
            }
            tileList.removeTop();
            TileView tileView = tileList.getLeftTop();
            if (tileView == null) {
                break;
            }
            leftTopTile = tileView.getTile();
        }
    }

    /**
     * Full rebuild with fade-in enabled.
     */
    public void reload() {
        fillTiles(true);
    }

    public void clear() {
        clearTiles();
    }

    /**
     * Lays every view out as a width-by-width square, then reruns the incremental update.
     */
    public void resizeTiles(int width, int height) {
        if (this.getVisibility() == INVISIBLE) {
            return;
        }
        int tileSize = mapView.layers.tileSize;

        LinkedList<LinkedList<TileView>> xylist = tileList.getMapList();


        for (LinkedList<TileView> ylist : xylist) {
            for (TileView tile : ylist) {
                tile.layout(0, 0, width, width);
            }
        }
        updateVisibleTiles();
    }

}
