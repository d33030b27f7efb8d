/*
 * Declares a cache that stores byte streams under a URL and returns them by that URL.
 */
package com.evrovan.map.mobile.utils.android.store.inter;

import java.io.InputStream;

public interface CacheService {
	public void putBytes(String url, InputStream imageBytes);
	public InputStream getBytes(String url);
}
