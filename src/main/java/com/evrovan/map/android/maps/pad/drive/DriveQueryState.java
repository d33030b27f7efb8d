/*
 * Keeps a drive tactic and the time of the last search in a store, as a "tactic,millis" string
 * under one key. instance reads the string back, persist writes it with the current time, and
 * clear removes it.
 */
package com.evrovan.map.android.maps.pad.drive;

import com.evrovan.map.mobile.utils.android.store.inter.StoreService;

public class DriveQueryState {
	private static final String KEY_DRIVE_QUERY_STATE = "SogouMapDriveQueryState";
	
	private int tactic = 1;
	private long lastSearch = 1;
	
	public void persist(StoreService storeService) {
		// Removes the key before putting, so it holds a single value, which getFirst in instance
		// then reads.
		storeService.remove(KEY_DRIVE_QUERY_STATE);
		// Stores the current time, not the lastSearch field: tactic 2 saved at time T is stored as
		// "2,T".
		String str = tactic + "," + System.currentTimeMillis();
		storeService.put(KEY_DRIVE_QUERY_STATE, str);
	}

	public void clear(StoreService storeService) {
		storeService.remove(KEY_DRIVE_QUERY_STATE);
	}

	public static DriveQueryState instance(StoreService storeService) {
		DriveQueryState state = null;
		String str = storeService.getFirst(KEY_DRIVE_QUERY_STATE);
		// With nothing stored, the defaults apply: tactic 1 and lastSearch 1.
		if (str == null || str.length() == 0) {
			state = new DriveQueryState();
		} else {
			String[] strs = str.split(",");
			state = new DriveQueryState();
			// A non-numeric first field throws NumberFormatException; a missing second field
			// leaves lastSearch at 1.
			state.tactic = Integer.parseInt(strs[0]);
			if (strs.length >= 2) {
				state.lastSearch = Long.parseLong(strs[1]);
			}
		}
		return state;
	}

	public void setTactic(int tactic) {
		this.tactic = tactic;
	}
	
	public int getTactic() {
		return tactic;
	}

	public long getLastSearch() {
		return lastSearch;
	}
}
