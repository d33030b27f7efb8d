/*
 * Stores favorite POIs as rows of the SQLite table described by Favorites, one row per dataID.
 * Each public method gets the database through a helper created lazily from the injected Context.
 * It runs a single insert, update, delete or query and closes the database before returning. Reads
 * go through PROJECTIONS and buildPoi, which rebuild a Poi by column position, so setContext must
 * be called before the first database call.
 */
package com.evrovan.map.mobile.favorite.impl.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.favorite.inter.MyFavorite;
import com.evrovan.map.mobile.geometry.Coordinate;

import java.util.ArrayList;

/**
 * 我的收藏夹功能实现<br/>
 * 
 * 
 */
public class MyFavoriteAndroidImpl implements MyFavorite {
	/**
	 * 数据库列名
	 */
	private static final String[] PROJECTIONS = { Favorites.DATA_ID,
			Favorites.NAME, Favorites.GEO_X, Favorites.GEO_Y, Favorites.GEO_Z,
			Favorites.ADDRESS, Favorites.PHONE, Favorites.PASSBY };

	private Context context;
	private FavoriteDatabaseHelper dbHelper;

	public void setContext(Context context) {
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#add(com.evrovan.map.mobile.domain.Poi)
	 */
	public void add(Poi poi) {
		if (poi != null) {
			SQLiteDatabase db = getHelper().getWritableDatabase();			
			// dataid is UNIQUE, so adding a POI that is already stored breaks the constraint.
			// SQLiteDatabase.insert reports this by returning -1 rather than throwing, and the old
			// row stays as it was.
			db.insert(Favorites.TABLE_NAME, null, getContentValues(poi));
			db.close();
		}
	}
	
	/**
	 * poi.getGeo() must be non-null here, and all three coordinates are stored.
	 */
	private ContentValues getContentValues(Poi poi){
		ContentValues values = new ContentValues();
		Coordinate geo = poi.getGeo();
		values.put(Favorites.DATA_ID, poi.getDataID());
		values.put(Favorites.NAME, poi.getName());
		values.put(Favorites.GEO_X, geo.getX());
		values.put(Favorites.GEO_Y, geo.getY());
		values.put(Favorites.GEO_Z, geo.getZ());
		values.put(Favorites.ADDRESS, poi.getAddress());
		values.put(Favorites.PHONE, poi.getPhone());
		values.put(Favorites.PASSBY, poi.getPassby());
		
		return values;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#update(com.evrovan.map.mobile.domain.Poi)
	 */
	public void update(Poi poi) {
		if (poi != null) {
			SQLiteDatabase db = getHelper().getWritableDatabase();		
			// Rows are matched by dataid; if none matches, nothing is written, so update never
			// adds a missing POI.
			db.update(Favorites.TABLE_NAME, getContentValues(poi), Favorites.DATA_ID + "=?", new String[] { poi.getDataID() });			
			db.close();
		} 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#delete(java.lang.String)
	 */
	public void delete(String dataID) {
		if (dataID != null) {
			SQLiteDatabase db = getHelper().getWritableDatabase();
			db.delete(Favorites.TABLE_NAME,
					Favorites.DATA_ID + "=?", new String[] { dataID });
			db.close();
		} 
	}

	/**
	 * 删除数据库中所有收藏信息
	 */
	public void deleteAll() {		
		SQLiteDatabase db = getHelper().getWritableDatabase();
		// A null where clause makes delete remove every row.
		db.delete(Favorites.TABLE_NAME, null, null);
		db.close();
	}

	public boolean isInFavorite(String dataid) {		
		SQLiteDatabase db = getHelper().getReadableDatabase();
		// The dataid is bound as a ? argument, and the single count column tells whether any row
		// exists.
		String sql = "select count(*) from " + Favorites.TABLE_NAME + " where " + Favorites.DATA_ID + "=?"; 
		Cursor c = db.rawQuery(sql, new String[]{dataid});		
		boolean isFav = false;
		if (c != null) {
			try {					
				if (c.moveToFirst()) {
					int cnt = c.getInt(0);
					isFav = cnt > 0;
				}
			} finally {
				c.close();
				db.close();
			}
		}
		return isFav;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#getAll()
	 */
	public ArrayList<Poi> getAll() {		
		SQLiteDatabase db = getHelper().getReadableDatabase();
		// Rows come sorted by name in descending order using SQLite's own collation, unlike the
		// ascending Chinese-collated order of the store-based implementation.
		Cursor c = db.query(Favorites.TABLE_NAME, PROJECTIONS, null, null, null,
				null, Favorites.NAME + " desc");
		// ret stays null when the table is empty, so callers get null rather than an empty list.
		ArrayList<Poi> ret = null;
		if (c != null && c.moveToFirst()) {
			ret = new ArrayList<Poi>();
			do {
				Poi poi = buildPoi(c);				
				ret.add(poi);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Column indexes 0 to 7 follow the order of PROJECTIONS, so reordering one means reordering
	 * the other.
	 */
	private Poi buildPoi(Cursor c){
		String dataId = c.getString(0);		
		String name = c.getString(1);
		float geox = c.getFloat(2);
		float geoy = c.getFloat(3);
		float geoz = c.getFloat(4);
		String addr = c.getString(5);
		String phone = c.getString(6);
		String passby = c.getString(7);
		
		Poi poi = new Poi();
		poi.setDataID(dataId);
		poi.setName(name);
		poi.setGeo(new Coordinate(geox, geoy, geoz));
		poi.setAddress(addr);
		poi.setPhone(phone);
		poi.setPassby(passby);
		return poi;
	}

	private FavoriteDatabaseHelper getHelper() {
		// The helper is built on first use and reused afterwards, while each method still opens
		// and closes its own database handle.
		if (dbHelper == null)
			dbHelper = new FavoriteDatabaseHelper(context);
		return dbHelper;
	}

	public Poi get(String dataId) {
		SQLiteDatabase db = getHelper().getReadableDatabase();			
		// Returns null when no row has this dataid.
		Cursor c = db.query(Favorites.TABLE_NAME, PROJECTIONS, Favorites.DATA_ID + "=?", new String[]{dataId}, null, null, null);			
		Poi poi = null;	
		if(c != null){
			try{				
				if(c.moveToFirst()){
					poi = buildPoi(c);
				}
			}finally{
				c.close();
				db.close();
			}						
		}			
		return poi;
	}
}
