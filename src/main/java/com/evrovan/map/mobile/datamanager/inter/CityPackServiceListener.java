package com.evrovan.map.mobile.datamanager.inter;

import com.evrovan.map.mobile.datamanager.domain.CityPack;

/**
 * Callbacks from the pack service; status is a plain int code, not an enum.
 */
public interface CityPackServiceListener {
	/**
	 * 城市离线包状态改变
	 * @param cityPack 改变状态的城市包
	 * @param status 状态
	 */
	void cityPackStatusChanged(CityPack cityPack, int status);
	/**
	 * 当不再有剩余任务运行时候会调用
	 */
	void  noRemainTasksRunning();
	
}
