/*
 * Declares a string store where one key can hold several values, which can be read one at a time,
 * removed singly or all together, or listed in pages.
 */
package com.evrovan.map.mobile.utils.android.store.inter;

import java.util.List;

public interface StoreService {
	public void put(String key, String value);
	public void remove(String key, String value);
	public void remove(String key);
	public String getFirst(String key);
	public String getFirst(String key, boolean isDesc);
	public List<String> getAll(String key, int pageNum, int pageSize, boolean isDesc);
	public List<String> getAllLike(String key, String value, int pageNum, int pageSize, boolean isDesc);
}
