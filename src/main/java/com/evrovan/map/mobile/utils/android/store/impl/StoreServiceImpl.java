/*
 * Key-value store on SQLite where one key may hold many string values, each row stamped with its
 * insertion time in milliseconds. afterAssembled must run after setContext and before any other
 * call, since every operation goes through the helper it creates, and dispose closes that helper.
 * Writes add new rows rather than replace old ones. Reads sort by time either way and page with
 * skip and fetch, and removal works by key or by key plus a substring of the value. Each operation
 * logs and swallows its exceptions, yielding null, an empty list or nothing.
 */
package com.evrovan.map.mobile.utils.android.store.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrovan.map.mobile.ioc.DisposableBean;
import com.evrovan.map.mobile.ioc.InitializingBean;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 该类用数据库作为存储
 */

public class StoreServiceImpl implements StoreService, InitializingBean,
DisposableBean {
	private static final String tag = "StoreService";

	private String databaseName = "com.evrovan.map.mobile.android.db";

	StoreServiceDatabaseHelper helper;
	
	private Context context;

	public StoreServiceImpl() {

	}

	public StoreServiceImpl(SQLiteDatabase database) {

	}

	@Override
	public void put(String key, String value) {
		try {
			// Each call adds a row even when the key already exists; older values stay until
			// removed.
			SQLiteDatabase database = helper.getWritableDatabase();
			Date date = new Date(System.currentTimeMillis());
			Object[] args = new Object[3];
			args[0] = key;
			args[1] = value;
			args[2] = date.getTime(); // milliseconds, so "order by time" is in time order (a Date binds as its text)
			database.execSQL(
					"insert into kvstore(key,value,time) values (?,?,?)", args);
			Log.d(tag, "put success (key=" + key + ",value=" + value + ")");
		} catch (Throwable e) {
			Log.e(tag, "put failed (key=" + key + ",value=" + value + ")", e);
		}
	}

	

	@Override
	public String getFirst(String key,boolean latestFirst) {
		Cursor cur = null;
		String result = null;
		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			String[] args = new String[] { key  };
			// true sorts newest first, so limit 0,1 returns the latest value, while false returns
			// the oldest; the result is null when the key has no row or the query fails.
			String condition = latestFirst?"desc":"asc";
			cur = database
					.rawQuery(
							"select * from kvstore where key = ? order by time " + condition +" limit 0,1",
							args);
			if (cur != null) {
				if(cur.moveToFirst()){
					int valueColumn = cur.getColumnIndex("value");
					String value =  cur.getString(valueColumn);
					result = value;
					Log.d(tag, "get success (key=" + key + ",value="
							+ value + ")");
				}
			}
		} catch (Throwable e) {
			Log.e(tag, "get failed (key=" + key + ")", e);
		} finally {
			if(cur!=null){
				cur.close();
			}
		}

		return result;
	}
	
	@Override
	public List<String> getAll(String key, int skip, int fetch,boolean latestFirst) {
		List<String> resultList = new ArrayList<String>();
		Cursor cur = null;
		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			String[] args = new String[] { key  };
			String condition = latestFirst?"desc":"asc";
			cur = database
					.rawQuery(
							"select distinct value,key from kvstore where key = ? order by time " + condition +" limit " + skip + "," + fetch,
							args);
			if (cur != null) {
				while(cur.moveToNext()){
					int valueColumn = cur.getColumnIndex("value");
					String value =  cur.getString(valueColumn);
					resultList.add(value);
					Log.d(tag, "get success (key=" + key + ",value="
							+ resultList + ")");
				}
			}
		} catch (Throwable e) {
			Log.e(tag, "get failed (key=" + key + ")", e);
		} finally {
			if(cur!=null){
				cur.close();
			}
		}
		return resultList;
	}
	
	@Override
	public List<String> getAllLike(String key, String value, int skip, int fetch,boolean latestFirst) {
		List<String> resultList = new ArrayList<String>();
		Cursor cur = null;
		SQLiteDatabase database = null;
		try {
			database = helper.getReadableDatabase();
			// The % on both sides lets LIKE match the text anywhere in the value; any % or _
			// inside value still act as wildcards.
			String[] args = new String[] { key,"%"+value+"%"  };
			String condition = latestFirst?"desc":"asc";
			cur = database
					.rawQuery(
							"select distinct value,key from kvstore where key = ? and value like ? order by time " + condition +" limit " + skip + "," + fetch,
							args);
			if (cur != null) {
				while(cur.moveToNext()){
					int valueColumn = cur.getColumnIndex("value");
					String resultValue =  cur.getString(valueColumn);
					resultList.add(resultValue);
					Log.d(tag, "get success (key=" + key + ",value="
							+ resultList + ")");
				}
				cur.close();
			}
		} catch (Throwable e) {
			Log.e(tag, "get failed (key=" + key + ")", e);
		} finally {
			if(cur!=null){
				cur.close();
			}
			// This read also closes the database. The helper reopens it on the next
			// getReadableDatabase or getWritableDatabase call.
			if(database!=null){
				database.close();
			}
		}
		return resultList;
	}

	@Override
	public void remove(String key) {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			String[] args = new String[] { key };
			// Deletes every row for the key, whatever its value.
			database.execSQL("delete from kvstore where key = ?", args);
			Log.d(tag, "remove success (key=" + key + ")");
		} catch (Throwable e) {
			Log.e(tag, "remove failed (key=" + key + ")", e);
		}
	}
	
	@Override
	public void remove(String key, String likeValue) {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			String[] args = new String[] { key, "%"+likeValue+"%"   };
			// Only rows for this key whose value contains likeValue are deleted.
			database.execSQL("delete from kvstore where key = ? and value like ?", args);
			Log.d(tag, "remove success (key=" + key + ")");
		} catch (Throwable e) {
			Log.e(tag, "remove failed (key=" + key + ")", e);
		}
	}

	//默认按降序排列，取最新的一项
	@Override
	public String getFirst(String key) {
		return getFirst(key, true);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void afterAssembled() {
		// The helper does not open the database here; the get calls open it on first use, so the
		// context must be set before this call.
		helper = new StoreServiceDatabaseHelper(context);
	}

	@Override
	public void dispose() {
		// Needs afterAssembled to have run, since helper stays null until then.
		helper.close();
	}
}
