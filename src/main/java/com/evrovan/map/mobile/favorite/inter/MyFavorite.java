package com.evrovan.map.mobile.favorite.inter;

import com.evrovan.map.mobile.domain.Poi;

import java.util.ArrayList;

/**
 * 我的收藏夹功能<br/>
 * 
 * 
 */
public interface MyFavorite {

	/**
	 * 添加一条POI到收藏夹
	 * 
	 * @param poi
	 *            表示一条POI数据
	 */
	public void add(Poi poi);

	/**
	 * 更新我的收藏夹中已存在的某条POI
	 * 
	 * @param poi
	 *            表示一条POI数据
	 */
	public void update(Poi poi);

	/**
	 * 从收藏夹中删除某个POI数据
	 * 
	 * @param dataID
	 *            待删除POI的ID标识
	 */
	public void delete(String dataID);

	/**
	 * 判断是否已加入收藏
	 * 
	 * @param dataid
	 *            POI的ID标识
	 * @return 是否已加入收藏
	 */
	public boolean isInFavorite(String dataid);

	/**
	 * 获取所有收藏的POI
	 * 
	 * @return 存有所有收藏POI信息的数组
	 */
	public ArrayList<Poi> getAll();

	/**
	 * 根据dataId获取一个POI
	 * @param dataId poiID
	 * @return 对应的POI
	 */
	public Poi get(String dataId);

	/**
	 * 删除收藏夹中的所有POI
	 */
	public void deleteAll();

}
