/*
 * Keeps cached byte streams as files in a cache directory, with a SQLite table mapping each key to
 * a generated file name and an update time. The database and the directory can come through the
 * constructor or the setters, and each setter also creates the table or the directory. Otherwise
 * afterAssembled fills in whichever is missing from the context, and it throws if no context was
 * set. putBytes first removes any earlier entry for the key, then records a new row and copies the
 * stream into a new file. getBytes opens the file recorded for a key, remove deletes every listed
 * file before the rows, and dispose closes the database.
 */
package com.evrovan.map.mobile.utils.android.store.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.evrovan.map.mobile.ioc.DisposableBean;
import com.evrovan.map.mobile.ioc.InitializingBean;
import com.evrovan.map.mobile.utils.android.store.inter.CacheService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

/**
 * 该类将缓存数据以文件形式存放在cacheDir中，并在数据库中记录key与文件名的对应关系
 */

public class CacheServiceImpl implements CacheService,InitializingBean,
DisposableBean{
	private static final String tag = "CacheService";
	private long cacheSize = 1000;//缓存大小
	
	private Context context;
	
	private SQLiteDatabase database;
	
	private File cacheDir;
	
	/**
	 * Besides keeping the database, this runs the create-table statement on it, so the table
	 * exists before any get, put or remove.
	 */
	public void setSQLiteDatabase(SQLiteDatabase database){
		this.database = database;
		initDatabase(database);
	}
	
	//建立存储的缓存文件夹
	public void setCacheDir(File cacheDir) {
		this.cacheDir = cacheDir;
		initCacheDir(this.cacheDir);
	}
	
	public CacheServiceImpl(){
	}
	
	
	public CacheServiceImpl(SQLiteDatabase database,File cacheDir){
		setSQLiteDatabase(database);
		setCacheDir(cacheDir);
	}
	
	/**
	 * mkdirs also creates missing parent directories; its result is ignored, so a directory that
	 * cannot be made only shows up later when opening a file fails.
	 */
	private void initCacheDir(File cacheDir) {
		cacheDir.mkdirs();
	}
	
	private static final String createTable = "create table if not exists cachestore(key TEXT primary key,file TEXT,lastupdate DATETIME)";
	/**
	 * A failure here is logged and swallowed, so the database is kept even without the table;
	 * later queries then fail inside their own catch blocks.
	 */
	private void initDatabase(SQLiteDatabase database){
		try{
			database.execSQL(createTable);
			Log.d(tag,"init database success");
		}catch (Throwable e) {
			Log.e(tag, "init database failed", e);
		}
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	@Override
	public InputStream getBytes(String key) {
		Cursor cur = null;
		InputStream result = null;
		try{
			// Because key is the primary key there is at most one row, so the order and limit just
			// pick it. The result is an open FileInputStream for the caller to close; it is null
			// when the key is absent or the file cannot be opened.
			cur = database.rawQuery("select * from cachestore where key = ? order by lastupdate desc limit 0,1" ,new String[]{String.valueOf(key)});
			if(cur!=null){
				if(cur.moveToFirst()){
					int valueColumn = cur.getColumnIndex("file");
					String file =  cur.getString(valueColumn);
					File cacheFile = new File(cacheDir,file);
					
					FileInputStream bf = new FileInputStream(cacheFile);
					result = bf;
					Log.d(tag,"get success (key="+key+")");
				}
				cur.close();
			}
		}catch (Throwable e) {
			Log.e(tag, "get failed (key="+key+")",e);
			result =  null;
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
		return result;
	}

	
	@Override
	public void putBytes(String key, InputStream value) {
		// st and et only time the whole call for the debug log.
		long st = System.currentTimeMillis();
		// Clearing the old row and file first is needed because the primary key on key would
		// reject a second insert.
		remove(key);
		BufferedInputStream bi = new BufferedInputStream(value);
		long currentTime =  System.currentTimeMillis();
		// The name is a random int added to the current millis as a long and turned into decimal
		// text, e.g. 5 plus 1000 gives "1005".
		String file = "" + (new Random().nextInt()+currentTime);
		BufferedOutputStream bo = null;
		try{
			Date date = new Date(System.currentTimeMillis());
			// The row is written before the file's bytes; on failure the key's row and file are removed.
			database.execSQL("insert into cachestore(key,file,lastupdate) values (?,?,?)", new Object[]{String.valueOf(key), file, date});
			Log.d(tag,"put success (key="+key+",value="+file+")");
			
			FileOutputStream fo = new FileOutputStream(new File(cacheDir,file),false);
			bo = new BufferedOutputStream(fo);
			byte[] buff = new byte[512];
			int len = 0;
			// Copies in chunks of up to 512 bytes until read returns -1 at the end of the stream.
			while((len = bi.read(buff))>0){
				bo.write(buff, 0, len);
			}
			bo.flush();
			bo.close();
		
		}catch (Throwable e) {
			Log.e(tag, "put failed (key="+key+",value="+file+")",e);
			// Undoes the put: remove deletes the row inserted above and any partly written file.
			remove(key);
		}finally{
			// Closing here also releases the file handle when the copy failed before the close in
			// the try block.
			if(bo!=null){
				try{
					bo.close();
				}catch (Throwable e) {
					Log.e(tag, "close failed (key="+key+",value="+file+")",e);
				}
			}
		}
		
		long et = System.currentTimeMillis();
		
		Log.d(tag,"putBytes time:"+(et-st));

	}
	

	public void remove(String key) {
		Cursor cur = null;
		try{
			// Every row for the key is visited, so each listed file is deleted before the rows are
			// dropped.
			cur = database.rawQuery("select * from cachestore where key = ?",new String[]{String.valueOf(key)});
			boolean hasResult = false;
			if(cur!=null){
				while(cur.moveToNext()){
					//遍历删除文件
					int valueColumn = cur.getColumnIndex("file");
					String value =  cur.getString(valueColumn);
					removeFileInCacheDir(value);
					hasResult = true;
				}
				cur.close();
			}
			
			// The delete only runs when a row was found, so an absent key costs one query and no
			// write.
			if(hasResult){
				database.execSQL("delete from cachestore where key = ?", new Object[]{String.valueOf(key)});
			}
			
		}catch (Throwable e) {
			Log.e(tag, "remove failed (key="+key+")",e);
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
	}
	
	/**
	 * File.delete returns false instead of throwing when the file is already gone, so remove still
	 * drops the row.
	 */
	private void removeFileInCacheDir(String fileName){
		File file = new File(cacheDir,fileName);
		file.delete();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void afterAssembled() {
		if(this.context==null){
			throw new RuntimeException("cacheService must have a context property");
		}
		if(this.database==null){
			SQLiteDatabase dbObject = context.openOrCreateDatabase("com.evrovan.map.android.lushu.db",0,null);
			setSQLiteDatabase(dbObject);
		}
		if(this.cacheDir==null){
			setCacheDir(getMapCacheDir());
		}
	}
	
	private File getMapCacheDir(){
		return new File(Environment.getExternalStorageDirectory(),"SogouMap/MapData/cache");
	}

	@Override
	public void dispose() {
		if(database!=null){
			database.close();
		}
	} 
	
}
