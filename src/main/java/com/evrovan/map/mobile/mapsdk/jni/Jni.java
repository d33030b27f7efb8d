/*
 * Declares the native entry points that read, store and initialise cached map tiles by level,
 * column, row and layer, and loads the native library when the class initialises. Each method is
 * static synchronized, so calls run one at a time.
 */
package com.evrovan.map.mobile.mapsdk.jni;

public class Jni {

    public static synchronized native byte[] getTile(String cacheDir, final int level, final int col, final int row, final int layer);

    public static synchronized native boolean addTile(String cacheDir, final int level, final int col, final int row, final int layer, byte[] data);

    public static synchronized native void init(String cacheDir);

    
   public static synchronized native byte[] getTile(final int level, final int col, final int row, final int layer);

    public static synchronized native boolean addTile(final int level, final int col, final int row, final int layer, byte[] data);

    
    static {
        System.loadLibrary("TileStorage");
    }
}
