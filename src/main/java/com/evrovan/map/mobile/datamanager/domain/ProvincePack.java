/*
 * Abstract base for a province entry. Name and first letter are plain properties. Subclasses
 * supply the list of city packs, which may fail with an HTTP or JSON error, and report whether any
 * packs are stored locally.
 */
package com.evrovan.map.mobile.datamanager.domain;

import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 省份：名称、首字母及其下的城市包列表。
 */
public abstract class ProvincePack {
	protected String name;
	protected String firstLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public abstract List<CityPack> getCityPacks() throws HttpException, JSONException;

	public abstract boolean hasLocalCityPacks();
}
