/*
 * Holds the tile server base URLs and the file extension for each map layer type, plus an origin
 * and zoom index that can be changed for one tile source. getTileUrl and getFileExtension are
 * static, and TileView puts a tile's path between their two results to build a download address.
 * Geo tiles are spread over three hosts according to the tile row, while each other layer type has
 * a single host.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import com.evrovan.map.mobile.mapsdk.ui.android.MapView.LayerType;

/**
 * 图块资源
 */
class TileSource {
    public static final String PNG_EXT = ".PNG";
    public static final String LOWER_PNG_EXT = ".png";
    public static final String JPG_EXT = ".JPG";
    public static final String GIF_EXT = ".GIF";

    public static final String GEO_URL_0 = "http://p0.maptiles.example/seamless1/0/174/";
    public static final String GEO_URL_1 = "http://p1.maptiles.example/seamless1/0/174/";
    public static final String GEO_URL_2 = "http://p2.maptiles.example/seamless1/0/174/";
    public static final String TRAFFIC_URL = "http://traffic-tiles.example/ssjt3/lkt/";
    public static final String SATELLITE_URL = "http://sat1.maptiles.example/seamless/0/180/";
    public static final String SATELLITE_ROAD_URL = "http://sat2.maptiles.example/seamless/0/179/";

    public int originX = 12956000;
    public int originY = 4824875;
    
    /** 图块源使用的缩放精度索引 */
    public byte zoomLevel = 11;

    /**
     * 创建新的图块源
     */
    public TileSource(int originX, int originY, byte zoomLevel) {
        // The constructor replaces the default origin and zoom index that the field initialisers
        // set.
        this.originX = originX;
        this.originY = originY;
        this.zoomLevel = zoomLevel;
    }

    private static int subdomainIndex(int imageY) {
        // Math.abs keeps ordinary negative rows in the range 0 to 2: row -4 gives 1 and row 5
        // gives 2, so rows 0, 3 and 6 share the first host.
        return Math.abs(imageY) % 3;
    }

    /**
     * A layer type other than geo, satellite, satellite_road or tranfic returns null.
     */
    public static final String getTileUrl(LayerType layerType, int imageY) {
        String url = null;
        if (layerType == LayerType.geo) {
            int subdomainIndex = subdomainIndex(imageY);
            // Example: a geo tile in row 4 gives index 1, so it uses GEO_URL_1.
            if (subdomainIndex == 0) {
                url = GEO_URL_0;
            } else if (subdomainIndex == 1) {
                url = GEO_URL_1;
            } else {
                url = GEO_URL_2;
            }

        } else {
            if (layerType == LayerType.satellite) {
                url = SATELLITE_URL;
            } else if (layerType == LayerType.satellite_road) {
                url = SATELLITE_ROAD_URL;
            } else if (layerType == LayerType.tranfic) {
                url = TRAFFIC_URL;
            }
        }
        return url;
    }

    /**
     * Only tranfic uses the lowercase extension. satellite_road and any type that is not listed
     * fall through to uppercase PNG.
     */
    public static final String getFileExtension(LayerType layerType) {
        String ext = null;
        if (layerType == LayerType.geo) {
            ext = PNG_EXT;
        } else if (layerType == LayerType.satellite) {
            ext = JPG_EXT;
        } else if (layerType == LayerType.tranfic) {
            ext = LOWER_PNG_EXT;
        } else {
            ext = PNG_EXT;
        }
        return ext;
    }


    public void setZoomLevel(byte zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }
}
