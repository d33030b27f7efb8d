/*
 * Manages map city packs. Pack lists come from a JSON-over-HTTP server: provinces, hot cities and
 * keyword search. Each JSON object is written onto a pack object through BeanUtils property
 * injection. Server results are merged with a local registry of packs keyed by full name. The
 * registry is filled from metadata files on external storage when the object is assembled and
 * whenever storage becomes ready, and emptied when storage goes away. The same registry drives the
 * downloading and completed lists, the import of pack files found on disk, restarting interrupted
 * downloads and holding a Wi-Fi lock. The context, store service, executor and folder setters must
 * run before afterAssembled.
 */
package com.evrovan.map.mobile.datamanager.impl;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.evrovan.map.mobile.datamanager.domain.CityPack;
import com.evrovan.map.mobile.datamanager.domain.FilterCityPack;
import com.evrovan.map.mobile.datamanager.domain.ProvincePack;
import com.evrovan.map.mobile.datamanager.inter.CityPackService;
import com.evrovan.map.mobile.datamanager.inter.CityPackServiceListener;
import com.evrovan.map.mobile.datamanager.inter.DeviceListener;
import com.evrovan.map.mobile.ioc.DisposableBean;
import com.evrovan.map.mobile.ioc.InitializingBean;
import com.evrovan.map.mobile.ioc.utils.BeanUtils;
import com.evrovan.map.mobile.storage.ProgressListener;
import com.evrovan.map.mobile.storage.TileManager;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPackServiceImpl implements CityPackService, DisposableBean,
		InitializingBean {
	Executor persistenceExecutor;
	Context context;
	StoreService storeService = null;
	Executor executor = null;
	/**
	 * Holds one metadata file per pack, read back by loadCityPacks. The setter resolves it under
	 * external storage.
	 */
	File cityPacksMetaFolder = null;
	/**
	 * Scanned for pack files by getLocalUnImportedCityPacks.
	 */
	File cityPacksFolder = null;
	/**
	 * Server hot list, fetched on the first getHotCityPacks call that finds it empty. Nothing in
	 * this class clears it, so a non-empty result is reused for the life of the object.
	 */
	private ArrayList<CityPackImpl> hotCities = new ArrayList<CityPackImpl>();

	/**
	 * The URLs below are built from host when the object is constructed. Changing host later would
	 * not change them; the setters replace whole URLs.
	 */
	private String host = "http://citypack.example/";
	private String provincePackListUrl = host + "/citypackserver?method=p";
	private String cityPackKeywordSearchUrl = host + "/citypackserver?method=k";
	private String cityPackListOfProvinceUrl = host + "/citypackserver?method=l";
	private String cityPackHotListUrl = host + "/citypackserver?method=h";
	private String cityPackVersionUrl = host + "/citypackserver?method=v";
	private CityPackServiceListener cityPackServiceListener;
	
	DeviceListener deviceListener;
	
	/**
	 * Cached by getUvid after the first non-null read from the store.
	 */
	private String uvid;
	public void setContext(Context context){
		this.context = context;
	}
	public void setStoreService(StoreService storeService) {
		this.storeService = storeService;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}
	
	public void setPersistenceExecutor(Executor persistenceExecutor) {
		this.persistenceExecutor = persistenceExecutor;
	}

	/**
	 * The path is taken relative to external storage and created if absent. The result of mkdirs
	 * is ignored, so a failure shows up only when the folder is later listed or read.
	 */
	public void setCityPacksMetaFolder(String cityPacksMetaFolder) {
		File sdcard = Environment.getExternalStorageDirectory();
		this.cityPacksMetaFolder = new File(sdcard, cityPacksMetaFolder);
		if (!this.cityPacksMetaFolder.exists()) {
			this.cityPacksMetaFolder.mkdirs();
		}
	}

	public void setCityPacksFolder(String cityPacksFolder) {
		File sdcard = Environment.getExternalStorageDirectory();
		this.cityPacksFolder = new File(sdcard, cityPacksFolder);
		if (!this.cityPacksFolder.exists()) {
			this.cityPacksFolder.mkdirs();
		}
	}

	@Override
	public CityPack getCityPack(String name) {
		// Returns a new pack holding only a name and a fixed first letter. It is neither looked up
		// in nor added to the registry.
		CityPack city = new CityPackImpl(this);
		city.setName(name);
		city.setFirstLetter("A");
		return city;
	}

	@Override
	public List<CityPack> getDirectCityPacks() {
		ArrayList<CityPack> cities = new ArrayList<CityPack>();
		return cities;
	}

	@Override
	public List<CityPack> getHotCityPacks() throws HttpException, JSONException {
		// The fetch runs only while the cache is empty. If the server returns an empty list, every
		// call fetches again.
		if (hotCities.size() == 0) {
			String citiesJson = HttpUtils.httpGet(getCityPackHotListUrl());
			if (citiesJson != null) {
				JSONObject jsonObj = new JSONObject(citiesJson);
				// With org.json, a response without a "list" key makes getJSONArray throw
				// JSONException, and that exception reaches the caller.
				JSONArray proArray = jsonObj.getJSONArray("list");
				if (proArray != null) {
					for (int i = 0; i < proArray.length(); i++) {
						CityPackImpl cityPack = new CityPackImpl(this);
						JSONObject cityObject = proArray.getJSONObject(i);
						if (cityObject == null)
							continue;
						jsonInject(cityPack, cityObject);
						hotCities.add(cityPack);
					}
				}
			}
		}
		ArrayList<CityPack> cities = new ArrayList<CityPack>();
		// Each call merges again: when the registry already has a pack with the same full name,
		// that local object is returned instead, with its first letter taken from the server
		// entry, so local download state is what the caller sees.
		for (CityPackImpl pack : hotCities) {
			CityPackImpl local = getLocalPack(pack.getFullName());
			if (local != null) {
				update(local, pack);
				cities.add(local);
			} else {
				cities.add(pack);
			}
		}
		return cities;
	}

	/**
	 * Copies only the first letter. All other server fields on the local pack stay as they were.
	 */
	void update(CityPackImpl local, CityPackImpl cityPack) {
		if (local == null || cityPack == null)
			return;
		local.setFirstLetter(cityPack.getFirstLetter());
	}
	
	public String getCityPackVersionUrl() {
		return cityPackVersionUrl;
	}

	public void setCityPackVersionUrl(String cityPackVersionUrl) {
		this.cityPackVersionUrl = cityPackVersionUrl;
	}

	public String getProvincePackListUrl() {
		return provincePackListUrl;
	}

	public void setProvincePackListUrl(String provinceListUrl) {
		this.provincePackListUrl = provinceListUrl;
	}

	public String getCityPackListOfProvinceUrl() {
		return cityPackListOfProvinceUrl;
	}

	public String getCityPackHotListUrl() {
		return cityPackHotListUrl;
	}

	public void setCityPackHotListUrl(String cityPackListHotListUrl) {
		this.cityPackHotListUrl = cityPackListHotListUrl;
	}

	public void setCityPackListOfProvinceUrl(String cityPackListOfProvinceUrl) {
		this.cityPackListOfProvinceUrl = cityPackListOfProvinceUrl;
	}

	public String getCityPackKeywordSearchUrl() {
		return cityPackKeywordSearchUrl;
	}

	public void setCityPackKeywordSearchUrl(String cityPackKeywordSearchUrl) {
		this.cityPackKeywordSearchUrl = cityPackKeywordSearchUrl;
	}

	@Override
	public List<ProvincePack> getProvincePacks() throws HttpException,
			JSONException {
		ArrayList<ProvincePack> provinces = new ArrayList<ProvincePack>();
		String provincesJson = HttpUtils.httpGet(provincePackListUrl);
		if (provincesJson != null) {

			JSONObject jsonObj = new JSONObject(provincesJson);
			JSONArray proArray = jsonObj.getJSONArray("list");
			if (proArray != null) {
				for (int i = 0; i < proArray.length(); i++) {
					ProvincePackImpl provincePack = new ProvincePackImpl(this);
					JSONObject proObject = proArray.getJSONObject(i);
					if (proObject == null)
						continue;
					jsonInject(provincePack, proObject);
					provinces.add(provincePack);
				}
			}
		}
		return provinces;
	}

	/**
	 * Each key's value is read with getString, so numbers arrive as text, and is passed to
	 * BeanUtils.inject. One key the target cannot take aborts the whole parse with JSONException,
	 * so a list call fails if the server adds an unknown field.
	 */
	void jsonInject(Object target, JSONObject jsonObject) throws JSONException {
		if (jsonObject == null || target == null) {
			return;
		}
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = jsonObject.getString(key);
			if (!BeanUtils.inject(target, key, value)) {
				throw new JSONException("can not inject property " + key
						+ " for class " + target.getClass());
			}
		}
		// For city packs, total is set equal to the injected size. For example, "size":"120" gives
		// a total of 120, while imported packs instead use the tile count as their total.
		if(target instanceof CityPack){
			((CityPack)target).setTotal(((CityPack)target).getSize());
		}
	}

	@Override
	public List<CityPack> search(String keyword) throws HttpException,
			JSONException {
		ArrayList<CityPack> cities = new ArrayList<CityPack>();
		// The keyword is URL-encoded and appended as the KeyWord query parameter. Results go
		// through the same local-pack merge as the hot list.
		String citiesJson = HttpUtils.httpGet(getCityPackKeywordSearchUrl()
				+ "&KeyWord=" + Uri.encode(keyword));
		if (citiesJson != null) {
			JSONObject jsonObj = new JSONObject(citiesJson);
			JSONArray proArray = jsonObj.getJSONArray("list");
			if (proArray != null) {
				for (int i = 0; i < proArray.length(); i++) {
					CityPackImpl cityPack = new CityPackImpl(this);
					JSONObject cityObject = proArray.getJSONObject(i);
					if (cityObject == null)
						continue;
					jsonInject(cityPack, cityObject);
					CityPackImpl local = getLocalPack(cityPack.getFullName());
					if (local != null) {
						update(local, cityPack);
						cities.add(local);
					} else {
						cities.add(cityPack);
					}
				}
			}
		}
		return cities;
	}

	/**
	 * Packs with an update available come first. Ties are broken by the user's start-download
	 * time, earliest first.
	 */
	private Comparator<CityPack> downloadedListComparator = new Comparator<CityPack>() {
		@Override
		public int compare(CityPack o1, CityPack o2) {
			int com1 = compareUpdataAvalibale(o1, o2);
			if (com1 == 0) {
				com1 = compareStartDownloadTime(o1, o2);
			}
			return com1;
		}
	};

	/**
	 * Priority chain over status codes: status 3 first, then status 2, then packs paused for a
	 * network reason, then status 1, then status 5, and finally earliest start time. A status-3
	 * pack therefore precedes a status-2 pack whatever their times.
	 */
	private Comparator<CityPack> downloadingListComparator = new Comparator<CityPack>() {
		@Override
		public int compare(CityPack o1, CityPack o2) {
			int com1 = compareStatus(o1, o2, 3);
			if (com1 == 0) {
				com1 = compareStatus(o1, o2,
						2);
				if (com1 == 0) {
					com1 = comparePauseReason(o1, o2, 4);
					if (com1 == 0) {
						com1 = compareStatus(o1, o2,
								1);
						if (com1 == 0) {
							com1 = compareStatus(o1, o2, 5);
							if(com1 == 0){
								com1 = compareStatus(o1, o2, 5);
								if(com1 == 0){
									com1 = compareStartDownloadTime(o1, o2);
								}
							}
						}
					}
				}
			}
			return com1;
		}
	};

	/**
	 * Registry of known packs keyed by full name. Single Hashtable calls are synchronized on the
	 * table itself, but every iteration here also locks it, because its iterators fail if the map
	 * changes mid-loop.
	 */
	private Hashtable<String, CityPackImpl> citypacks = new Hashtable<String, CityPackImpl>();


	/**
	 * Created non-reference-counted in afterAssembled, so one release frees the lock however many
	 * times it was acquired.
	 */
	volatile WifiManager.WifiLock wifiLock = null;
	String wifiLockTag = "MapApp.CityPackDownload";
	WifiManager wifiManager = null;
	@Override
	public List<CityPack> getCompletedCityPacks() {
		ArrayList<CityPack> cities = new ArrayList<CityPack>();
		ArrayList<CityPack> tobeDelete = new ArrayList<CityPack>();
		// Packs are collected under the lock and deleted after it, so whatever delete does to the
		// registry cannot happen during the iteration.
		synchronized (citypacks) {
			for (Map.Entry<String, CityPackImpl> entry : citypacks.entrySet()) {
				CityPackImpl pack = entry.getValue();
				if (pack != null && pack.getStatus() == CityPack.ST_COMPLETED) {
					String file = pack.getFile();
					// A completed pack with no file path is kept. One whose file no longer exists
					// is deleted rather than listed.
					if (file == null || (new File(file)).exists()) {
						cities.add(pack);
					} else {
						tobeDelete.add(pack);
					}
				}
			}
		}
		for(CityPack pack : tobeDelete){
			pack.delete();
		}
		Collections.sort(cities, downloadedListComparator);
		return cities;
	}

	/**
	 * Returns false for every pack, so getDownloadingCityPacks lists every pack with a matching
	 * status.
	 */
	private boolean checkDelete(CityPack pack) {
		return false;
	}
	@Override
	public List<CityPack> getDownloadingCityPacks() {
		ArrayList<CityPack> cities = new ArrayList<CityPack>();
		ArrayList<CityPack> tobeDelete = new ArrayList<CityPack>();
		synchronized (citypacks) {
			for (Map.Entry<String, CityPackImpl> entry : citypacks.entrySet()) {
				CityPackImpl citypack = entry.getValue();
				if (citypack != null) {
					int status = citypack.getStatus();
					// Only these four status codes count as part of the downloading list.
					if (status == 3 || status == 1
							|| status == 2 || status == 5) {
						if (checkDelete(citypack)) {
							tobeDelete.add(citypack);
						} else {
							cities.add(citypack);
						}
					}
				}
			}
		}
		for (CityPack pack : tobeDelete) {
			pack.delete();
		}

		Collections.sort(cities, downloadingListComparator);
		return cities;
	}

	/**
	 * Returns -1 or 1 only when exactly one of the two packs has an update available, otherwise 0.
	 */
	private int compareUpdataAvalibale(CityPack o1, CityPack o2) {
		if (o1.isUpdateAvailable() && !o2.isUpdateAvailable()) {
			return -1;
		} else if (o2.isUpdateAvailable() && !o1.isUpdateAvailable()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Ascending by start time. Equal times compare as 0 so the next criterion, if any, decides.
	 */
	private int compareStartDownloadTime(CityPack o1, CityPack o2) {
		if (o1.getUserStartDownloadTime() < o2.getUserStartDownloadTime()) {
			return -1;
		} else if (o2.getUserStartDownloadTime() < o1.getUserStartDownloadTime())
			return 1;
		return 0;
	}

	/**
	 * Ranks packs that are paused with the network reason ahead of others. When both packs are,
	 * they are ordered by start time instead of returning 0.
	 */
	private int comparePauseReason(CityPack o1, CityPack o2, int pauseReason) {
		boolean o1Satisfy = o1.getStatus() == CityPack.ST_PAUSED
				&& o1.getPauseReason() == CityPack.PAUSE_NETWORK;
		boolean o2Satisfy = o2.getStatus() == CityPack.ST_PAUSED
				&& o2.getPauseReason() == CityPack.PAUSE_NETWORK;
		if (o1Satisfy && !o2Satisfy) {
			return -1;
		} else if (!o1Satisfy && o2Satisfy) {
			return 1;
		} else if (o1Satisfy && o2Satisfy) {
			return compareStartDownloadTime(o1, o2);
		}
		return 0;
	}

	/**
	 * Ranks the pack whose status equals the given code first. Returns 0 when both or neither
	 * match, which lets the caller move on to the next criterion.
	 */
	private int compareStatus(CityPack o1, CityPack o2, int status) {
		if (o1.getStatus() == status && o2.getStatus() != status) {
			return -1;
		} else if (o2.getStatus() == status && o1.getStatus() != status) {
			return 1;
		}
		return 0;
	}

	/**
	 * The pack is registered under its full name, replacing any entry with that name. This happens
	 * before it is handed to the executor, so the running task can already be found through the
	 * registry.
	 */
	public void download(CityPackImpl cityPackImpl) {
		synchronized (citypacks) {
			String key = cityPackImpl.getFullName();
			if (!citypacks.containsKey(key))
				citypacks.remove(key);
			citypacks.put(key, cityPackImpl);
		}
		// CityPackImpl is run as a Runnable on the download executor set by setExecutor.
		this.executor.execute(cityPackImpl);
	}

	public void remove(CityPackImpl cityPackImpl) {
		// A single Hashtable call, synchronized by the table itself, so no outer lock is taken.
		citypacks.remove(cityPackImpl.getFullName());
	}

	@Override
	public void dispose() {
	}
	/**
	 * Reads the first stored value under a fixed key. A null result is not cached, so the store is
	 * asked again on the next call.
	 */
	String getUvid(){
		if(this.uvid == null){
			this.uvid = this.storeService.getFirst("sogou.map.uvid.key");
		}
		return this.uvid;
	}
	/**
	 * Needs context and storeService to be set. The registry must be loaded before
	 * activeDownloadingTask, since that method walks the registry to restart tasks.
	 */
	@Override
	public void afterAssembled() {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(wifiLockTag);
		wifiLock.setReferenceCounted(false);
		loadCityPacks();
		activeDownloadingTask();
	}

	CityPackImpl getCityPackByFullName(String fullName) {
		// The null guard matters because Hashtable.get throws NullPointerException for a null key.
		return fullName == null ? null : citypacks.get(fullName);
	}

	/**
	 * Reads a pack's metadata file. It returns null for a directory, a header mismatch or any I/O
	 * error.
	 */
	private CityPackImpl loadCityPack(File file) {
		if (file.isFile()) {
			String ser = null;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(
								file)));
				// The file must start with a fixed marker string; only that many characters are
				// read for the header check. The reader uses the platform default charset.
				char[] magicChars = new char["SOGOUMAP-TASK-META".length()];
				int readed = reader.read(magicChars, 0, magicChars.length);
				String magic = new String(magicChars);
				if ("SOGOUMAP-TASK-META".equals(magic)) {
					StringBuffer buffer = new StringBuffer();
					while (true) {
						String line = reader.readLine();
						if (line == null)
							break;
						// readLine strips line terminators, so the serialized text is rebuilt
						// without line breaks before unSerialize sees it.
						buffer.append(line);
					}
					ser = buffer.toString();
				} else {
					Log.d("sdload", "magicline not match read:" + readed);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("sdload", "load exception " + e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("sdload", "load exception " + e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (ser != null) {
				CityPackImpl pack = new CityPackImpl(this);
				BeanUtils.unSerialize(pack, ser);
				return pack;
			} else {
				Log.d("sdload", "ser is null");
			}
		} else {
			Log.d("sdload", "is not a file");
		}
		return null;
	}

	/**
	 * Entries already in the registry win over their disk copies. Because of this, a reload after
	 * storage comes back does not replace packs that are still in memory.
	 */
	private void loadCityPacks() {
		if (cityPacksMetaFolder != null) {
			File[] files = cityPacksMetaFolder.listFiles();
			if (files != null) {
				for (File file : files) {
					CityPackImpl pack = loadCityPack(file);
					if (pack != null) {
						Log.d("sdload", file.getName() + " loaded!");
						String key = pack.getFullName();
						synchronized (citypacks) {
							if (!citypacks.containsKey(key)) {
								citypacks.put(pack.getFullName(), pack);
							}
						}
					} else {
						Log.d("sdload", file.getName() + " not loaded!");
					}
				}
			}
		}
		Log.d("sdload", citypacks.size() + " pack loaded");
	}

	/**
	 * Stops each pack's running flag. Any pack that is neither completed nor paused by the user is
	 * marked paused with a storage-error reason. The registry is then emptied.
	 */
	private void clearAll() {
		synchronized (citypacks) {
			for (CityPackImpl pack : citypacks.values()) {
				pack.running = false;
				if (!(pack.getStatus() == CityPack.ST_COMPLETED || (pack
						.getStatus() == CityPack.ST_PAUSED && pack
						.getPauseReason() == CityPack.PAUSE_USER))) {
					pack.setPauseReason(CityPack.PAUSE_STORAGE_ERROR);
					pack.setStatus(CityPack.ST_PAUSED);
				}
			}
		}
		citypacks.clear();
	}

	/**
	 * The name must be a full name. A null name makes Hashtable.get throw.
	 */
	public CityPackImpl getLocalPack(String name) {
		return citypacks.get(name);
	}

	@Override
	public List<CityPack> getLocalUnImportedCityPacks() {
		return getLocalUnImportedCityPacks(null);
	}
	@Override
	public List<CityPack> getLocalUnImportedCityPacks(ArrayList<FilterCityPack> out) {
		// This local list shadows the registry field of the same name.
		LinkedList<CityPack> citypacks = new LinkedList<CityPack>();
		getLocalUnImportedCityPacks(citypacks, cityPacksFolder);
		// 过滤掉比我们有的包更老版本的包
		filterOlderPacks(citypacks, out);

		return citypacks;
	}

	/**
	 * Removes from the candidate list every pack that it reports in out. For example, if the
	 * registry holds a city at version 2 and the disk has versions 1 and 3, version 1 is reported
	 * as FILTER_OLD. Version 3 then becomes the newest, and the registry's version 2 is not
	 * reported because it is not in the candidate list.
	 */
	private void filterOlderPacks(List<CityPack> citypacks,
			List<FilterCityPack> out) {
		// When out is null, a local list stands in so the removal pass below still works, but the
		// caller receives no report.
		if (out == null) {
			out = new ArrayList<FilterCityPack> ();
		} else {
			out.clear();
		}
		// Maps the name without version to the highest-versioned registry pack by versionToInt.
		HashMap<String, CityPack> weOwn = new HashMap<String, CityPack>();
		synchronized (this.citypacks) {
			for (CityPack pack : this.citypacks.values()) {
				String nameWithoutVersion = pack.getName();
				CityPack own = weOwn.get(nameWithoutVersion);
				if (own == null || own.versionToInt()<pack.versionToInt()) {
					weOwn.put(nameWithoutVersion, pack);
				}
			}
		}
		for (CityPack pack : citypacks) {
			String nameWithoutVersion = pack.getName();
			CityPack own = weOwn.get(nameWithoutVersion);
			if (own != null) {
				int ownVersion = own.versionToInt();
				int packVersion = pack.versionToInt();
				// An equal or newer candidate becomes the newest known version. If the pack it
				// displaces is itself a candidate, that pack is reported: FILTER_OLD when older,
				// FILTER_CONFLIT when the versions are equal. Two equal-version files on disk
				// therefore keep only the later one.
				if (ownVersion <= packVersion) {
					weOwn.put(nameWithoutVersion, pack);
					if (out != null && citypacks.contains(own)) {
						FilterCityPack fpack = new FilterCityPack();
						fpack.cityPack = own;
						fpack.filter = ownVersion < packVersion ? FilterCityPack.FILTER_OLD
								: FilterCityPack.FILTER_CONFLIT;
						out.add(fpack);
					}
				} else {
					// A candidate older than the best known version is reported as FILTER_OLD.
					if (out != null) {
						FilterCityPack fpack = new FilterCityPack();
						fpack.cityPack = pack;
						fpack.filter = FilterCityPack.FILTER_OLD;
						out.add(fpack);
					}
				}
			} else {
				weOwn.put(nameWithoutVersion, pack);
			}
		}
		// Matching is by object identity against the reported packs.
		Iterator<CityPack> iter = citypacks.iterator();
		while (iter.hasNext()) {
			CityPack item = iter.next();
			for (FilterCityPack fpack : out) {
				if (item == fpack.cityPack) {
					iter.remove();
					break;
				}
			}
		}
	}
	@Override
	public void setDeviceListener(DeviceListener networkListener) {
	   this.deviceListener = networkListener;
	}
	/**
	 * Looks only at plain files directly inside the folder, not subfolders. A file is accepted
	 * only if TileManager.checkCityFile passes.
	 */
	private void getLocalUnImportedCityPacks(List<CityPack> citypacks,
			File file) {
		if (!file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (File sub : files) {
				if (sub.isFile()) {
					String path = sub.getAbsolutePath();
					boolean check = TileManager.checkCityFile(path);
					if (check) {
						int size = TileManager.getTileDataTotalSize(path);
						byte[] namedata = TileManager
								.getCityNameFromCityFile(path);
						String namecn = null;
						try {
							// If the name bytes cannot be decoded, namecn stays null and the pack
							// gets a null name.
							namecn = new String(namedata, "utf8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String version = TileManager
								.getVersionFromCityFile(path);
						int cityNameOffset = TileManager
								.getCityFilePathOffset(path);

						CityPackImpl cityPack = new CityPackImpl(this);
						cityPack.setName(namecn);
						cityPack.setVersion(version);
						CityPackImpl localPack = this.citypacks.get(cityPack
								.getFullName());

						// 判断是否已经拷贝过是否已经在目标目录
						if (!(cityNameOffset < 0 && (localPack == null || localPack
								.getStatus() != CityPack.ST_COMPLETED))) {
							// A file is kept only when its path offset is negative and the
							// registry has no completed pack with the same full name. For example,
							// offset -1 with a pack still downloading is kept, while offset 5 is
							// skipped.
							continue;
						}
						int tileCount = TileManager
								.getTileCountFromCityFile(path);
						TileManager.Coordinate cor = TileManager
								.getCityCenterFromFile(path);
						int layer = TileManager
								.getExpectLayerFromCityFile(path);
						// A negative expected layer from the file falls back to layer 10.
						if (layer < 0) {
							layer = 10;
						}
						cityPack.setFile(path);
						cityPack.setSize(size);
						cityPack.setTileCount(tileCount);
						// Here total is the tile count, whereas packs parsed from JSON take their
						// size as total.
						cityPack.setTotal(tileCount);
						cityPack.setExpectCenterX(cor.x);
						cityPack.setExpectCenterY(cor.y);
						cityPack.setExpectLayer(layer);
						citypacks.add(cityPack);
					}
				}
			}
		}
	}

	/**
	 * Accepts an executor and ignores it. Downloads use the one given to setExecutor.
	 */
	public void setCityPackDownloadExecutor(Executor executor) {
	}

	/**
	 * Requires citypack.getFile to be non-null. Returns false when unPack fails or the pack cannot
	 * be serialized.
	 */
	@Override
	public boolean importCityPack(CityPack citypack, ProgressListener listener) {
		File cityFile = new File(citypack.getFile());
		File cityFileFolder = cityFile.getParentFile();
		if (!cityFileFolder.exists()) {
			cityFileFolder.mkdirs();
		}
		// Source and destination are the same path, so the file is unpacked in place.
		if (TileManager.unPack(citypack.getFile(), citypack.getFile(),
				listener)) {
			CityPackImpl mycitypack = new CityPackImpl(this);
			String value = BeanUtils.serialize(citypack);
			if (value != null) {
				BeanUtils.unSerialize(mycitypack, value);
				mycitypack.setStatusAndPersistence(CityPack.ST_COMPLETED);
				mycitypack.setUserStartDownloadTime(System.currentTimeMillis());
				String key = mycitypack.getFullName();
	// Runs before the new copy is registered, so the new entry cannot be among the packs deleted.
	// Same-name packs stored at a different file path are removed.
	checkAndDeleteConflitPacks(citypack);
				citypacks.put(key, mycitypack);
				mycitypack.persistenceAsyn();
				return true;
			}
		}
		return false;
	}
	private void checkAndDeleteConflitPacks(CityPack citypack){
		ArrayList<CityPackImpl> tobeDelete = new ArrayList<CityPackImpl>();
		synchronized(citypacks){
			for(CityPackImpl item : citypacks.values()){
				if(item != citypack && item.sameNameAs(citypack)){
					if(!StringUtils.equals(citypack.getFile(), item.getFile())){
						tobeDelete.add(item);
					}
				}
			}
		}
		for(CityPackImpl pack : tobeDelete){
			pack.delete();
		}
	}
	@Override
	public void notifySDCardReady(boolean ready) {
		if (ready) {
			loadCityPacks();
			activeDownloadingTask();
		} else {
			clearAll();
		}
	}

	/**
	 * Walks packs in downloading-list order. A pack with one of the four listed statuses is paused
	 * with reason code 1 if a uvid is stored and the pack's uvid differs. Otherwise it is
	 * restarted, unless it is paused.
	 */
	private void activeDownloadingTask() {
		for (CityPack pack : getDownloadingCityPacks()) {
			if (pack.getStatus() == CityPack.ST_DOWNLOADING
					|| pack.getStatus() == CityPack.ST_PREPARING
					|| pack.getStatus() == CityPack.ST_WAITING
					|| pack.getStatus() == CityPack.ST_PAUSED
					) {
				String uvid = getUvid();
				// When no uvid is stored, the match check is skipped and every eligible non-paused
				// pack restarts.
				if(uvid!=null){
					if(!uvid.equals(pack.getUvid())){
						pack.pauseDownload(1);
						Log.d("sdload", "uvid not matched");
						continue;
					}
				}
				// A paused pack with a matching uvid stays paused; only active states are
				// restarted.
				if(pack.getStatus() != CityPack.ST_PAUSED){
					pack.startDownload();
				}
				Log.d("sdload", "uvid matched");
			}
		}
	}

	/**
	 * Recreates the folder if it has disappeared since the setter ran, and returns null if no
	 * folder was ever set.
	 */
	public File getCityPacksMetaFolder() {
		if (this.cityPacksMetaFolder != null) {
			if (!this.cityPacksMetaFolder.exists()) {
				this.cityPacksMetaFolder.mkdirs();
			}
		}
		return cityPacksMetaFolder;
	}

	/**
	 * Any Throwable from acquiring the lock is printed and swallowed, so callers never see a
	 * failure.
	 */
	public void notifyWifiUse() {
		try{
			wifiLock.acquire();
		} catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * The lock is released only when no registered pack has its running flag set. The listener is
	 * told that no tasks remain only if, in addition, no pack's task is alive.
	 */
	public void notifyWifiUnUse() {
		boolean close = true;
		boolean remainTasks = false;
		synchronized (citypacks) {
			for (CityPackImpl pack : citypacks.values()) {
				if (pack.running) {
					close = false;
				}
				if(pack.isTaskAlive()){
					remainTasks = true;
				}
			}
		}
		// One release is enough because the lock does not count acquisitions.
		if (close) {
			try{
				wifiLock.release();
			} catch(Throwable e){
				e.printStackTrace();
			}
			if(!remainTasks && cityPackServiceListener!=null)
				cityPackServiceListener.noRemainTasksRunning();
		}
	}
	@Override
	public boolean hasRemainTasks(){
		boolean remainTasks = false;
		synchronized (citypacks) {
			for (CityPackImpl pack : citypacks.values()) {
				if(pack.isTaskAlive()){
					remainTasks = true;
				}
			}
		}
		return remainTasks;
	}
	@Override
	public void setCityPackServiceListener(
			CityPackServiceListener cityPackServiceListener) {
		this.cityPackServiceListener = cityPackServiceListener;
	}
	@Override
	public int getUpdatableCityPackCount() {
		int count = 0;
		synchronized (citypacks) {
			for (Map.Entry<String, CityPackImpl> entry : citypacks.entrySet()) {
				CityPackImpl pack = entry.getValue();
				if (pack != null && pack.getStatus() == CityPack.ST_COMPLETED) {
					String file = pack.getFile();
					if (file != null && (new File(file)).exists()) {
						if(pack.isUpdateAvailable()){
							count++;
						}
					}
				}
			}
			return count;
		}
	}
	/**
	 * Forwards a pack's status change to the listener, if one is set.
	 */
	public void fireCityPackStatusChanged(CityPackImpl pack,int status) {
		if(this.cityPackServiceListener != null){
			this.cityPackServiceListener.cityPackStatusChanged(pack,status);
		}
	}
	@Override
	public boolean hasLocalCitypacks(){
		return !this.citypacks.isEmpty();
	}
}
