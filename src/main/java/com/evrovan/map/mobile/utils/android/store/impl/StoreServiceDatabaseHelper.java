/*
 * Creates and versions the SQLite database behind the key-value store: table kvstore holds key,
 * value and time rows with no uniqueness on key, plus an index on key for lookups.
 * SQLiteOpenHelper calls onCreate on a new database and onUpgrade when the stored version is below
 * currentVersion.
 */
package com.evrovan.map.mobile.utils.android.store.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StoreServiceDatabaseHelper extends SQLiteOpenHelper{
	
	private static final String dropIndex = "DROP INDEX IF EXISTS kvsoreIndex";

	private static final String dropTable = "DROP TABLE IF EXISTS kvstore";

	private static final String createIndex = "create index if not exists kvsoreIndex on kvstore(key)";

	private static final String createTable = "create table if not exists kvstore(key TEXT,value varchar(5000),time DATETIME)";

	private static final String databaseName = "com.evrovan.map.mobile.android.db";
	
	/**
	 * Raising this number makes the next open run onUpgrade.
	 */
	private static final int currentVersion = 2;//当前版本，数据库迁移时候使用

	public StoreServiceDatabaseHelper(Context context) {
		super(context, databaseName, null, currentVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
		db.execSQL(createIndex);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(dropIndex);
		db.execSQL(dropTable);
		db.execSQL(createTable);
		db.execSQL(createIndex);
	}

}
