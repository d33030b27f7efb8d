/*
 * Exposes the native TileStorage library to Java as static methods; each public method forwards
 * its arguments unchanged to a matching private native method and returns that result. Every
 * public method except the last four (setCityFileName and the extra-data methods) writes a debug
 * log entry first. Initialisation, logger setup, getFixedTile and every method that adds, creates,
 * sets, packs, unpacks or removes are synchronized on the class. The remaining lookups are not
 * synchronized, so they can run while one of those calls is in progress. The two nested holder
 * classes are the value types some natives return.
 */
package com.evrovan.map.mobile.storage;

import android.util.Log;

import com.evrovan.map.mobile.mapsdk.log.Logger;

public class TileManager {
    /**
     * Mutable pair returned by getTileOffsetAndLengthFromCityFile0 and
     * getLayerStartAndCountFromCityFile0. Callers read the public fields directly; the setters are
     * a second way to fill them.
     */
    public static class OffsetAndLength{
        public int offset;
        public int length;
        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    /**
     * Mutable x/y pair returned by getCityCenterFromFile0 and read through its public fields.
     */
    public static class Coordinate{
        public int x;
        public int y;

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    static{
		// Runs once when the class is initialised. If the library cannot be found or linked, the
		// error is thrown from initialisation and later uses of the class fail, so every method
		// below depends on this succeeding.
		System.loadLibrary("TileStorage");
	}
	
	private static native void init0(String dir);
	/**
	 * getTile0 and addTile0 are overloaded, so under JNI each overload must be bound by its long,
	 * signature-qualified native symbol. The String variants take the path on every call.
	 */
	private static native byte[] getTile0(int x,int y,int zoom,int layer);
	private static native boolean addTile0(int x,int y,int zoom,int layer,byte[] tile);
	private static native byte[] getTile0(String path,int x,int y,int zoom,int layer);
	private static native boolean addTile0(String path,int x,int y,int zoom,int layer, byte[] tile);

	private static native boolean pack0(String tempDir, String folderName, String packPath,ProgressListener listener);
	private static native boolean unPack0(String packPath,String openDir,ProgressListener listener);
	private static native boolean addFixedTile0(int index,byte[] tile);
    private static native byte[] getFixedTile0(int index);
    private static native boolean addTile0(int x,int y,int zoom,int layer,int fixedIndex,byte[] tile);

    private static native int getCityFilePathOffset0(String path);
    private static native String getCityFilePathByOffset0(int offset);
    private static native int createCityFilePathOffset0(String path);
    private static native int addCity0(String path,byte[] data);
    private static native CityBound getCityBoundFromCityFile0(int start,int count,String path);
    private static native OffsetAndLength getTileOffsetAndLengthFromCityFile0(String path,int zoom,int tileX,int tileY,int type);
    private static native int tryoutTileFromCityFile0(String path,int zoom,int tileX,int tileY,int type);
    private static native OffsetAndLength getLayerStartAndCountFromCityFile0(String path);
    private static native Coordinate getCityCenterFromFile0(String path);
    private static native int getTileDataTotalSize0(String path);
    private static native int getTileCountFromCityFile0(String path);
    private static native void setLogger0(Logger log);
    private static native boolean checkCityFile0(String path);
    private static native byte[] getCityNameFromCityFile0(String cityBundPath);
    private static native String getVersionFromCityFile0(String cityBundPath);
    private static native int getExpectLayerFromCityFile0(String cityBundPath);
    private static native boolean removeExtraData0(String key);
    private static native boolean addExtraData0(String key,byte[] value);
    private static native byte[] getExtraData0(String key);
    private static native boolean setCityFileName0(int offset,String name);
    private static native boolean setAdminCode0(String path,int admincode);
    private static native int getAdminCode0(String path);

	/**
	 * Holds the class lock, so it cannot overlap the other synchronized writes. The unsynchronized
	 * getTile can still run during it.
	 */
	public static synchronized void init(String packPath) {
		Log.d("TileManager", "init");
		init0(packPath);
	}

	/**
	 * Not synchronized, so reads can overlap each other and any locked write. Whatever protection
	 * concurrent access needs must come from the native side.
	 */
	public static byte[] getTile(int x, int y, int zoom,int layer) {
		Log.d("TileManager", "getTile");
		return getTile0(x, y, zoom,layer);
	}

	public static synchronized boolean addTile(int x, int y, int zoom,int layer,
			byte[] tile) {
		Log.d("TileManager", "addTile");
		return addTile0(x, y, zoom,layer, tile);
	}

	public static byte[] getTile(String packPath,int x, int y, int zoom,int layer){
		Log.d("TileManager", "getTile");
		return getTile0(packPath,x, y, zoom,layer);
	}

	public static synchronized boolean addTile(String packPath,int x, int y, int zoom,int layer,byte[] tile){
		Log.d("TileManager", "addTile");
		return addTile0(packPath,x, y, zoom,layer,tile);
	}

	/**
	 * The listener is handed to native code as is. The class lock is held for the whole call, so
	 * every other synchronized method waits until packing returns.
	 */
	public static synchronized boolean pack(String tempDir, String folderName,String packPath,ProgressListener listener){
		Log.d("TileManager", "pack");
		return pack0(tempDir,folderName,packPath,listener);
	}

	/**
	 * Like pack, holds the class lock for the entire native call and forwards the listener
	 * unchanged.
	 */
	public static synchronized boolean unPack(String packPath,String openDir,ProgressListener listener){
		Log.d("TileManager", "unPack");
		return unPack0(packPath,openDir,listener);
	}

	public static synchronized boolean addFixedTile(int index, byte[] tile){
		Log.d("TileManager", "addFixedTile");
		return addFixedTile0(index, tile);	
	}

    /**
     * Synchronized although it only reads, so it is serialised with addFixedTile and every other
     * locked method.
     */
    public static synchronized byte[] getFixedTile(int index){
        Log.d("TileManager", "getFixedTile");
        return getFixedTile0(index);
    }

	/**
	 * Overload that also forwards fixedIndex, ahead of the tile bytes, to the addTile0 native of
	 * the same shape.
	 */
	public static synchronized boolean addTile(int x, int y, int zoom,int layer,int fixedIndex,
			byte[] tile) {
		Log.d("TileManager", "addTile");
		return addTile0(x, y, zoom,layer,fixedIndex, tile);		
	}

    public static String getCityFilePathByOffset(int offset){
        Log.d("TileManager", "getCityFilePathByOffset");
        return getCityFilePathByOffset0(offset);
    }

    public static int getCityFilePathOffset(String path){
        Log.d("TileManager", "getCityFilePathOffset");
        return getCityFilePathOffset0(path);
    }

    /**
     * Synchronized, unlike the two path/offset lookups above, so creating an offset never overlaps
     * another locked write.
     */
    public static synchronized int createCityFilePathOffset(String path){
        Log.d("TileManager", "createCityFilePathOffset");
        return createCityFilePathOffset0(path);
    }

    /**
     * Passes minTileX and minTileY positionally as the native's first two int arguments, ahead of
     * the path.
     */
    public static CityBound getCityBoundFromCityFile(int minTileX,int minTileY,String path){
        Log.d("TileManager", "getCityBoundFromCityFile");
        return getCityBoundFromCityFile0(minTileX,minTileY,path);
    }

    public static synchronized int addCity(String cityName,byte[] data){
        Log.d("TileManager", "addCity");
        return addCity0(cityName,data);
    }

    /**
     * No check is made on the returned object, so handling of a null result is left to the caller.
     */
    public static OffsetAndLength getTileOffsetAndLengthFromCityFile(String path,int zoom,int tileX,int tileY,int type){
        Log.d("TileManager", "getTileOffsetAndLengthFromCityFile");
        return getTileOffsetAndLengthFromCityFile0(path,zoom,tileX,tileY,type);
    }

    public static int tryoutTileFromCityFile(String cityFilePath, int tileLevel, int tileX, int tileY, int type) {
        Log.d("TileManager", "tryoutTileFromCityFile");
        return tryoutTileFromCityFile0(cityFilePath,tileLevel, tileX, tileY, type);
    }

    public static OffsetAndLength getLayerStartAndCountFromCityFile(String cityFileName){
        Log.d("TileManager", "getLayerStartAndCountFromCityFile");
        return getLayerStartAndCountFromCityFile0(cityFileName);
    }

    public static Coordinate getCityCenterFromFile(String cityFileName){
        Log.d("TileManager", "getCityCenterFromFile");
        return getCityCenterFromFile0(cityFileName);
    }

    public static int getTileDataTotalSize(String cityFileName){
        Log.d("TileManager", "getTileDataTotalSize");
        return getTileDataTotalSize0(cityFileName);
    }

    public static int getTileCountFromCityFile(String cityFileName){
        Log.d("TileManager", "getTileCountFromCityFile");
        return getTileCountFromCityFile0(cityFileName);
    }

    /**
     * The logger object goes to native code. The class lock keeps it from being swapped during
     * another synchronized call.
     */
    public static synchronized void setLogger(Logger log){
        Log.d("TileManager", "setLogger");
        setLogger0(log);
    }

    public static boolean checkCityFile(String cityBundPath){
        Log.d("TileManager", "checkCityFile");
        return checkCityFile0(cityBundPath);
    }

    public static byte[] getCityNameFromCityFile(String cityBundPath){
        Log.d("TileManager", "getCityNameFromCityFile");
        return getCityNameFromCityFile0(cityBundPath);
    }

    public static String getVersionFromCityFile(String cityBundPath){
        Log.d("TileManager", "getVersionFromCityFile");
        return getVersionFromCityFile0(cityBundPath);
    }

    public static int getExpectLayerFromCityFile(String cityFileName) {
        Log.d("TileManager", "getExpectLayerFromCityFile");
        return getExpectLayerFromCityFile0(cityFileName);
    }

    public static synchronized boolean setAdminCode(String cityFilePath,int admincode) {
        Log.d("TileManager", "setAdminCode");
        return setAdminCode0(cityFilePath,admincode);
    }

    public static int getAdminCode(String cityFilePath) {
        Log.d("TileManager", "getAdminCode");
        return getAdminCode0(cityFilePath);
    }

    /**
     * This method and the three extra-data methods below skip the debug log. The setter and
     * remover still take the class lock; getExtraData does not.
     */
    public static synchronized boolean setCityFileName(int offset,String cityName){
        return setCityFileName0(offset,cityName);
    }

    public static synchronized boolean addExtraData(String key,byte[] value){
        return addExtraData0(key,value);
    }

    public static byte[] getExtraData(String key){
        return getExtraData0(key);
    }

    public static synchronized boolean removeExtraData(String key){
        return removeExtraData0(key);
    }

}
