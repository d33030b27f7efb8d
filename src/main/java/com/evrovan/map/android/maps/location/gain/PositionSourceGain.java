/*
 * Gathers the device's radio surroundings, meaning the serving cell, neighbouring cells and the
 * current Wi-Fi connection, and joins them into one JSON string with "cells" and "wifi" keys. The
 * NeighboringCellInfo methods getLac and getNetworkType are looked up by reflection once, in the
 * constructor. When either is missing, neighbouring cells are left out. Each gathering method
 * falls back to an empty JSONObject on the failures it catches.
 */
package com.evrovan.map.android.maps.location.gain;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionSourceGain {

    private Method lacMethod = null;
    private Method networkTypeMethod = null;

    public PositionSourceGain() {
        // If either lookup throws, both fields are cleared, so later code needs to test both
        // before use.
        try {
            lacMethod = NeighboringCellInfo.class.getMethod("getLac");
            networkTypeMethod = NeighboringCellInfo.class.getMethod("getNetworkType");
        } catch (Throwable e) {
            lacMethod = null;
            networkTypeMethod = null;
        }
    }

    /**
     * Returns null only when building the outer object throws JSONException, because the two
     * helpers catch their own JSON errors.
     */
    public String gain(Context context) {
        String result = null;
        try {
            JSONObject cells = gainCells(context);
            JSONObject wifi = gainWifi(context);
            JSONObject json = new JSONObject();
            json.put("cells", cells);
            json.put("wifi", wifi);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject gainCells(Context context) {
        JSONObject result;
        try {
            result = new JSONObject();
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();
            // The operator string is split after three characters; for example "12345" gives mcc
            // "123" and mnc "45".
            if (networkOperator != null && !networkOperator.equals("")) {
                result.put("mcc", networkOperator.substring(0, 3));
                result.put("mnc", networkOperator.substring(3));
            } else {
                // Without an operator the whole cell object is empty, with no cell data at all.
                return new JSONObject();
            }
            // A cell location that is not a GsmCellLocation makes this cast throw, and the catch
            // below then yields an empty object.
            GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();
            if (location == null) {
                return new JSONObject();
            }
            {
                JSONObject obj = new JSONObject();
                obj.put("cid", location.getCid());
                obj.put("lac", location.getLac());
                result.put("gsmCell", obj);
                if (lacMethod != null && networkTypeMethod != null && manager.getNeighboringCellInfo() != null) {
                    // Records whether the loop saw at least one neighbour, so that an empty list
                    // adds no "neighboringCells" key.
                    boolean flag = false;
                    JSONArray array = new JSONArray();
                    for (NeighboringCellInfo info : manager.getNeighboringCellInfo()) {
                        flag = true;
                        JSONObject json = new JSONObject();
                        // Reflective invoke can throw checked exceptions, which are handled by the
                        // catch of Exception below.
                        json.put("network_type", networkTypeMethod.invoke(info));
                        json.put("cid", info.getCid());
                        json.put("lac", lacMethod.invoke(info));
                        json.put("rssi", info.getRssi());
                        array.put(json);
                    }
                    if (flag) {
                        result.put("neighboringCells", array);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    /**
     * Only JSONException is caught here, so other exceptions thrown while reading the Wi-Fi state
     * pass out of this method and out of gain().
     */
    public JSONObject gainWifi(Context context) {
        JSONObject json;
        try {
            json = new JSONObject();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            json.put("wifiState", wifiManager.getWifiState());
            WifiInfo info = wifiManager.getConnectionInfo();
            json.put("mac_address", info.getMacAddress());
            json.put("ssid", info.getSSID());
            json.put("ip_address", info.getIpAddress());
            json.put("link_speed", info.getLinkSpeed());
            json.put("network_id", info.getNetworkId());
            json.put("rssi", info.getRssi());
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }
}
