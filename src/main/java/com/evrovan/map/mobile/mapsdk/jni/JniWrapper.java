/*
 * Routes tile reads, writes and cache setup through TileManager. Any Throwable from a read or
 * write becomes null or false, so callers only ever see a missing tile or a failed write. Reads
 * log column, row and data length on a hit, and column and row on a miss.
 */
package com.evrovan.map.mobile.mapsdk.jni;

import android.util.Log;

import com.evrovan.map.mobile.storage.TileManager;

public class JniWrapper {

    public static long getSuccessTotleTime = 0;
    public static long getSuccessTotleCount = 0;
    public static long getFailedTotleTime = 0;
    public static long getFailedTotleCount = 0;

    public static long addSuccessTotleTime = 0;
    public static long addSuccessTotleCount = 0;
    public static long addFailedTotleTime = 0;
    public static long addFailedTotleCount = 0;

    public static byte[] getTile(final int level, final int col, final int row, final int layer) {
        byte[] tile = null;
        try {
            tile = TileManager.getTile(level, col, row, layer);
            if (tile != null) {
                Log.d("JniWrapper", "getSuccess " + "x:" + col + " y:" + row + " dataLength:" + tile.length);

                return tile;
            } else {
                Log.e("JniWrapper", "getFailed " + "x:" + col + " y:" + row);
                return null;
            }

        } catch (Throwable e) {
            return null;
        }

    }

    public static boolean addTile(final int level, final int col, final int row, final int layer, byte[] data) {
        try {
            boolean success = TileManager.addTile(level, col, row, layer, data);

            if (success) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable e) {
        }

        return false;

    }

    /**
     * Not wrapped in try, so anything TileManager.init throws reaches the caller.
     */
    public static void init(String cacheDir) {
        TileManager.init(cacheDir);
    }
}
