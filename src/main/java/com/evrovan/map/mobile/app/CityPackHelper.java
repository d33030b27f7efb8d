/*
 * Static checks on a CityPack's status, pause reason and update fields; the class holds no state
 * and cannot be instantiated.
 */
package com.evrovan.map.mobile.app;

import com.evrovan.map.mobile.datamanager.domain.CityPack;

public class CityPackHelper {
	private CityPackHelper() {
	}

	public static boolean isNetworkPaused(CityPack cp) {
		return cp.getStatus() == CityPack.ST_PAUSED
				&& cp.getPauseReason() == CityPack.PAUSE_NETWORK;
	}

	/**
	 * True only when the pack is paused and the reason is one of the two storage pause codes.
	 */
	public static boolean isSdcardPaused(CityPack cp) {
		return cp.getStatus() == CityPack.ST_PAUSED
				&& (cp.getPauseReason() == CityPack.PAUSE_STORAGE_ERROR ||
				cp.getPauseReason() == CityPack.PAUSE_STORAGE_LAKE);
	}

	public static boolean canUpgrade(CityPack cp) {
		return cp.isUpdateAvailable() && cp.getUpdatePack() != null;
	}
}
