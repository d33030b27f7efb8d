/*
 * Declares what a city pack manager offers: registering status and device listeners, importing a
 * pack with progress reporting, counts and single lookups, and lists of packs by search, hot list,
 * province, download state or unimported local files. Methods that declare HttpException and
 * JSONException may reach the network, so callers must handle both failures.
 */
package com.evrovan.map.mobile.datamanager.inter;

import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.FilterCityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public interface CityPackService {
	/**
	 * 
	 * @param l
	 *            监听
	 */
	void setCityPackServiceListener(CityPackServiceListener l);

	/**
	 * 
	 * @param l
	 *            监听
	 */
	void setDeviceListener(DeviceListener l);

	/**
	 * 导入指定的离线包
	 */
	boolean importCityPack(CityPack pack, com.evrovan.map.mobile.storage.ProgressListener progress);

	/**
	 * 
	 * @return 是够有剩余任务
	 */
	boolean hasRemainTasks();

	/**
	 * 
	 * @return 可更新的离线包数量
	 */
	int getUpdatableCityPackCount();

	/**
	 * 
	 * @return 是否有本地离线包
	 */
	boolean hasLocalCitypacks();

	/**
	 * 
	 * @param name 城市名
	 * @return 城市离线包
	 */
	CityPack getCityPack(String name);

	/**
	 * 通知sd卡是否可用
	 * @param avaliable sd卡是否可用
	 */
	void notifySDCardReady(boolean avaliable);
	
	
	/**
	 * 
	 * @param exceptPacks 需要过滤的离线包
	 * @return 本地有文件但是没有解压的离线包
	 */
	List<CityPack> getLocalUnImportedCityPacks(ArrayList<FilterCityPack> exceptPacks);
	/**
	 * Variant that takes no list of packs to exclude.
	 */
	List<CityPack> getLocalUnImportedCityPacks();
	
	List<CityPack> search(String keyword) throws  HttpException, JSONException;
	List<CityPack> getHotCityPacks() throws HttpException, JSONException;
	List<CityPack> getDirectCityPacks();
	
	List<ProvincePack> getProvincePacks() throws HttpException, JSONException;
	
	/**
	 * These two listing methods declare no checked exceptions, unlike search and the hot and
	 * province lists.
	 */
	List<CityPack> getDownloadingCityPacks();
	List<CityPack> getCompletedCityPacks();
}
