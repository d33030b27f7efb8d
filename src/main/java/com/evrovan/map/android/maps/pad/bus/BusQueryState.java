/*
 * Holds the bus route query options (tactic, maximum distance, swLimit) and the time of the last
 * search. They are persisted as one comma-separated string under a fixed key in a StoreService.
 * instance() restores them from the store, or returns the defaults when nothing is stored.
 */
package com.evrovan.map.android.maps.pad.bus;

import com.evrovan.map.mobile.utils.android.store.inter.StoreService;

public class BusQueryState {
    /**
     * Field defaults are what instance() returns when the store has no value.
     */
    private int tactic = 8;
    private String maxDist = "1500";
    private int swLimit = 0;
    private long lastSearch = 0;

    private static final String KEY_BUS_QUERY_STATE = "SogouMapBusQueryState";

    public void persist(StoreService ss) {
        // The old entry is removed first, so only one value sits under the key that getFirst
        // reads.
        ss.remove(KEY_BUS_QUERY_STATE);

        StringBuilder sb = new StringBuilder();
        // Produces, for example, "8,1500,0,<now in ms>"; the timestamp written is the current
        // time, not the lastSearch field. A maxDist containing a comma would shift the fields on
        // reading.
        sb.append(tactic).append(",").append(maxDist).append(",").append(swLimit).append(",").append(System.currentTimeMillis());
        ss.put(KEY_BUS_QUERY_STATE, sb.toString());
    }

    public void clear(StoreService ss) {
        ss.remove(KEY_BUS_QUERY_STATE);
    }

    public static BusQueryState instance(StoreService ss) {
        String content = ss.getFirst(KEY_BUS_QUERY_STATE);
        BusQueryState qs = null;
        // A null or empty value yields the defaults.
        if (content != null && content.length() != 0) {
            String[] items = content.split(",");

            qs = new BusQueryState();
            // The first three fields must be present and numeric where parsed, otherwise parsing
            // throws.
            qs.setTactic(Integer.parseInt(items[0]));
            qs.setMaxDist(items[1]);
            qs.setSwLimit(Integer.parseInt(items[2]));
            // A three-field value leaves lastSearch at 0.
            if (items.length >= 4) {
                qs.lastSearch = Long.parseLong(items[3]);
            }
        } else {
            qs = new BusQueryState();
        }

        return qs;
    }

    public void setTactic(int tactic) {
        this.tactic = tactic;
    }

    public void setMaxDist(String maxDist) {
        this.maxDist = maxDist;
    }

    public void setSwLimit(int swLimit) {
        this.swLimit = swLimit;
    }

    public int getTactic() {
        return this.tactic;
    }

    public String getMaxDist() {
        return this.maxDist;
    }

    public int getSwLimit() {
        return this.swLimit;
    }

    public long getLastSearch() {
        return lastSearch;
    }
}
