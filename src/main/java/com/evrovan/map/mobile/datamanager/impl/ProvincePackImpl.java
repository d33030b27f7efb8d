/*
 * Lists the city packs of one province, fetching them from the server on first use and reusing
 * that cache afterwards. In the result, each cached pack is replaced by the local pack with the
 * same full name, after both have been handed to the shared service's update method.
 */
package com.evrovan.map.mobile.datamanager.impl;

import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvincePackImpl extends ProvincePack {
	private ArrayList<CityPackImpl> belongs = new ArrayList<CityPackImpl>();
	private CityPackServiceImpl central;

	public ProvincePackImpl(CityPackServiceImpl central) {
		this.central = central;
	}

	@Override
	public List<CityPack> getCityPacks() throws HttpException, JSONException {
		// An empty cache triggers a fetch, so a province whose server list comes back empty is
		// requested again on every call.
		if (belongs.size() == 0) {
			String url = central.getCityPackListOfProvinceUrl() + "&ProvinceName=" + name;
			String data = HttpUtils.httpGet(url);
			if (data != null) {
				JSONObject json_data = new JSONObject(data);
				JSONArray proArray = json_data.getJSONArray("list");
				if (proArray != null) {

					for (int i = 0; i < proArray.length(); i++) {
						CityPackImpl cityPack = new CityPackImpl(central);
						JSONObject jsonObject = proArray.getJSONObject(i);
						if (jsonObject != null) {
							central.jsonInject(cityPack,jsonObject);
							belongs.add(cityPack);
						}
					}

				}
			}
		}
		
		ArrayList<CityPack> cities=new ArrayList<CityPack>();
		for(CityPackImpl pack:belongs){
			// The returned list holds the local object when one exists, otherwise the cached
			// server copy.
			CityPackImpl local=central.getLocalPack(pack.getFullName());
			if(local!=null){
				central.update(local, pack);
				cities.add(local);
			}else{
				cities.add(pack);
			}
		}
		
		return cities;
	}

	@Override
	public boolean hasLocalCityPacks() {
		// True once a fetch has cached at least one pack, whether or not any of them exists
		// locally.
		return belongs.size() > 0;
	}
}
