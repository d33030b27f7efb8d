/*
 * Writes each message straight to the Android log under tag "logger", picking Log.d, Log.i or
 * Log.e by method, and flattens map messages with formatMessage first. isEnable always returns
 * true and setLocation does nothing.
 */
package com.evrovan.map.mobile.mapsdk.log.impl;

import android.util.Log;

import com.evrovan.map.mobile.mapsdk.log.Logger;

import java.util.Map;

public class AndroidLogger implements Logger {

	@Override
	public void debug(String str) {
		Log.d("logger", str);
	}

	@Override
	public void error(String str) {
		Log.e("logger", str);
	}

	@Override
	public void info(String str) {
		Log.i("logger", str);
	}

	@Override
	public boolean isEnable(int currentLevel) {
		return true;
	}

	@Override
	public void debug(Map<String, String> params) {
		Log.d("logger", formatMessage("debug", params));
	}

	@Override
	public void error(Map<String, String> params) {
		Log.e("logger", formatMessage("error", params));
	}

	@Override
	public void info(Map<String, String> params) {
		Log.i("logger", formatMessage("info", params));
	}

	/**
	 * Builds type{key:value key:value } in the map's iteration order; for example, info with {a=1}
	 * gives info{a:1 }, and an empty map gives info{}.
	 */
	private String formatMessage(String type, Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append(type).append("{");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append(":").append(entry.getValue())
					.append(" ");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void setLocation(String location) {
	}
}
