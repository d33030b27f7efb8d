package com.evrovan.map.mobile.datamanager.inter;

public interface ProgressListener {
	/**
	 * Distinct from com.evrovan.map.mobile.storage.ProgressListener, which importCityPack takes.
	 * finished/total gives the fraction, e.g. 30 of 120 is 25%.
	 */
	void onProgressChange(int total, int finished);
}
