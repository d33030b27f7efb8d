/*
 * Creates and versions the SQLite file that holds favorite POIs, building a single table from the
 * column names defined in Favorites.
 */
package com.evrovan.map.mobile.favorite.impl.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.map.mobile.utils.logger.Log;
import com.evrovan.map.mobile.utils.logger.LogFactory;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number triggers onUpgrade, which drops the table and every stored favorite with
	 * it.
	 */
	private static final int VERSION = 1;

	private static final String DATABASE_NAME = "favorites.db";
	private static Log log = LogFactory.getLogger(FavoriteDatabaseHelper.class);
	
	public FavoriteDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// DATA_ID is UNIQUE, so the table keeps at most one row per POI; _ID as INTEGER PRIMARY
		// KEY becomes an alias for SQLite's rowid.
		String sql = "CREATE TABLE " + Favorites.TABLE_NAME + "(" + Favorites._ID + 
					" INTEGER PRIMARY KEY," + Favorites.DATA_ID + " TEXT UNIQUE," + 
					Favorites.NAME + " TEXT," + Favorites.GEO_X + " FLOAT," + 
					Favorites.GEO_Y + " FLOAT," + Favorites.GEO_Z + " FLOAT," + 
					Favorites.ADDRESS + " TEXT," + Favorites.PHONE + " TEXT," + 
					Favorites.PASSBY + " TEXT)";
		log.info("SQL: " + sql);
		db.execSQL(sql);
	}

	/**
     * 数据库版本更新时，简单的删除旧表，再创建新表，暂不做数据迁移
     */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Favorites.TABLE_NAME);
		onCreate(db);
	}
}
