/*
 * Sends map, tip, city, bus and taxi queries to remote search engines over HTTP GET. Each request
 * URL is built by hand from QueryParams or plain arguments, and the response is either returned as
 * raw text cut out of its callback wrapper or parsed by ParseTools. The constructor loads a
 * bundled city list once, and getCities and isSupportBus then answer from memory. Searched
 * keywords go to an optional StoreService under one fixed key, which the history methods read and
 * clear. The network methods print the exceptions they catch and return null instead of throwing
 * them.
 */
package com.evrovan.map.android.maps.pad.query.impl;

import android.util.Log;

import com.evrovan.map.android.maps.pad.domain.KeywordCity;
import com.evrovan.map.android.maps.pad.domain.NodeFeature;
import com.evrovan.map.android.maps.pad.domain.QueryParams;
import com.evrovan.map.android.maps.pad.domain.Tips;
import com.evrovan.map.android.maps.pad.query.MapQuery;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.bus.domain.AroundBusStation;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;
import com.evrovan.map.mobile.utils.android.utils.Page;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;
import com.evrovan.map.mobile.utils.android.utils.URLEscape;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图查询
 */
public class MapQueryImpl implements MapQuery {

	/**
	 * Base engine endpoint shared by makeUrl, keywordMakeUrl, searchByIDMakeUrl and the later
	 * search methods; setQueryUrl changes it only for requests built afterwards.
	 */
	private String queryUrl = "http://map.evrovan.com/EngineV5/Engine";
	/**
	 * Endpoint used only by queryTips; it can be replaced through setTipsUrl.
	 */
	private String tipsUrl = "http://lspengine.go2map.com/KeyWord/KeyWordClew";
	/**
	 * Endpoint shared by getCity(Bound) and getPlace; no setter is shown, so it stays fixed for
	 * the object's life.
	 */
	private String cityUrl = "http://lspengine.go2map.com/EngineV5/CityInfo";
	private StoreService storeService;
	/**
	 * Single store key used by storeKeyword, getHistoryKeywords and clearHistoryKeywords, so all
	 * keyword history lives under this one entry.
	 */
	private String historyKeywordKey = "/maps/search/history";
	/**
	 * Names of cities whose bus flag was exactly 1 in the bundled list, filled by put during
	 * construction and read only by isSupportBus.
	 */
	private HashSet<String> supportBusCities = new HashSet<String>();
	/**
	 * Starts with the hot-city group, then one entry per province in file order; getCities hands
	 * out this same list rather than a copy.
	 */
	private ArrayList<Province> cities = new ArrayList<Province>();
	
	/**
	 * A failure while loading the city list is only printed, so the object is still built and the
	 * network queries work, but the city list and bus set may be empty or partly filled.
	 */
	public MapQueryImpl() {
		try {
			initBusCities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBusCities() throws IOException {
		// The resource is looked up beside this class and decoded as GBK; if it is absent, the
		// reader cannot be built and the resulting exception reaches the constructor's catch.
		BufferedReader br = new BufferedReader(new InputStreamReader(MapQueryImpl.class.getResourceAsStream("bus-city.txt"), "GBK"));
		StringBuffer data = new StringBuffer();
		String line = null;
		while( (line = br.readLine()) != null) {
			// Lines are joined with no separator, so the JSON text must stay valid once its line
			// breaks are removed.
			data.append(line);
		}
		br.close();
		
		try {
			JSONObject json = new JSONObject(data.toString());
			
			// The hotcity entries are grouped under a pseudo-province that is added first and has
			// a null first letter, which sets it apart from the real provinces that follow.
			JSONArray hotCities = json.getJSONArray("hotcity");
			if(hotCities != null) {
				Province hot = new Province();
				hot.setName("热门");
				hot.setFirstLetter(null);
				cities.add(hot);
				
				int size = hotCities.length();
				for(int i = 0; i < size; i++) {
					JSONObject city = hotCities.getJSONObject(i);
					String name = city.optString("name");
					String oi = city.optString("oi");
					// optInt yields 0 for a missing or non-numeric field, so a city counts as
					// bus-enabled only when the value is exactly 1.
					int bus = city.optInt("bus");
					int x = city.optInt("x");
					int y = city.optInt("y");
					int level = city.optInt("level");
					
					// Entries without a name are dropped along with the rest of their fields.
					if(!StringUtils.isEmpty(name)) {
						City curCity = new City();
						curCity.setFirstLetter(oi);
						curCity.setName(name);
						curCity.setSupportBus(bus == 1);
						curCity.setX(x);
						curCity.setY(y);
						curCity.setLevel(level);
						
						// A city listed both here and under its province is added to both groups;
						// the bus set keeps its name only once.
						put(hot, curCity);
					}
				}
			}
			
			// Each province is appended to cities before its own cities are attached, so the list
			// order matches the file order.
			JSONArray provArray = json.getJSONArray("province");
			if(provArray != null) {
				int size = provArray.length();
				for(int i = 0; i < size; i++) {
					JSONObject prov = provArray.getJSONObject(i);
					if(prov != null) {
						String name = prov.optString("name");
						String oi = prov.optString("oi");
						int x = prov.optInt("x");
						int y = prov.optInt("y");
						int level = prov.optInt("level");
						
						if(!StringUtils.isEmpty(name)) {
							Province curProv = new Province();
							curProv.setName(name);
							curProv.setFirstLetter(oi);
							curProv.setX(x);
							curProv.setY(y);
							curProv.setLevel(level);
							
							cities.add(curProv);
							
							// A province's cities are read from its "citys" array and attached
							// through put, which also records bus support.
							JSONArray cityArray = prov.getJSONArray("citys");
							if(cityArray != null) {
								int cs = cityArray.length();
								for(int j = 0; j < cs; j++) {
									JSONObject city = cityArray.getJSONObject(j);
									if(city != null) {
										String cityName = city.optString("name");
										String cityOI = city.optString("oi");
										int cityBus = city.optInt("bus");
										int cityX = city.optInt("x");
										int cityY = city.optInt("y");
										int cityLevel = city.optInt("level");
										
										if(!StringUtils.isEmpty(cityName)) {
											City curCity = new City();
											curCity.setName(cityName);
											curCity.setFirstLetter(cityOI);
											curCity.setSupportBus(cityBus == 1);
											curCity.setX(cityX);
											curCity.setY(cityY);
											curCity.setLevel(cityLevel);
											
											put(curProv, curCity);
										}
									}
								} // end for cs
							} // end if cityArray
							
						} // end if !StringUtils.isEmpty(name)
					} // end if prov
				} // end for size
			} // end if provArray
			
		} catch (JSONException e) {
			// A JSON error stops loading at that point; provinces and cities already added stay in
			// place.
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Attaches the city to its group and records its name when it supports buses; only names are
	 * kept, so two cities that share a name share one bus entry.
	 */
	private void put(Province prov, City city) {
		prov.addCity(city);
		if(city.isSupportBus()) {
			supportBusCities.add(city.getName());
		}
	}

	/**
	 * Builds the route URL with makeUrl and fetches it, then returns the text from the first '{'
	 * to the last '}' to drop the callback wrapper, e.g. cb({"a":1}) becomes {"a":1}. It returns
	 * null for a null response or an HttpException.
	 */
	@Override
	public String queryDrive(QueryParams params) {
		String ret = null;
		try {
			String url = makeUrl(params);

			Log.i("debug", url);

			String html = HttpUtils.httpGet(url);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

			Log.i("debug", ret);
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	@Override
	public Page<NodeFeature> searchPointFeature(Bound bound, byte level, String keyWord, int pageNumber) {
		// Sixteen records are asked for per page, so page 3 gives a resultOrder of "16,3".
		int recordNum = 16;
		QueryParams params = new QueryParams();
		params.mapTool = "nav5.Navigation";

		params.bound = bound;
		params.level = level;
		params.geomType = 1;
		params.resultOrder = recordNum + "," + pageNumber;
		params.what = keyWord;
		
		// makeUrl reads params.bound without a null check, so bound must not be null; the route
		// fields it also appends keep their QueryParams defaults.
		String url = makeUrl(params);
		
		try {
			// The keyword is stored before the request is sent, so it enters the history even when
			// the fetch fails.
			this.storeKeyword(keyWord);
			
			String html = HttpUtils.httpGet(url);
			if (!StringUtils.isEmpty(html)) {
				// The JSONP wrapper is stripped before parsing, since ParseTools receives only the
				// inner text.
				html = escapeJavascript(html);
				
				Page<NodeFeature> page = ParseTools.parsePointFeatures(html);
				// The page number is taken from the argument rather than from the response.
				page.currentPageNumber = pageNumber;
				
				return page;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The keyword and, when present, the city are each escaped twice; the response is unwrapped
	 * and parsed into Tips, and any exception along the way yields null.
	 */
	@Override
	public Tips queryTips(String cityName, String keyWord, int hidden_APPId) {
		StringBuffer url = new StringBuffer(tipsUrl);
		url.append("?keyword=" + URLEscape.escapeTwice(keyWord));
		if(!StringUtils.isEmpty(cityName)) {
			url.append("&city=" + URLEscape.escapeTwice(cityName));
		}
		
		url.append("&apptype=" + hidden_APPId);
		url.append("&cb=SGS.tools_suggest");
		try {
			String html = HttpUtils.httpGet(url.toString());
			if(!StringUtils.isEmpty(html)) {
				return ParseTools.parseTips(escapeJavascript(html));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the text between the first '(' and the last ')', e.g. cb({"x":1}); gives {"x":1};
	 * when the parentheses are missing or out of order, the input comes back unchanged.
	 */
	public static String escapeJavascript(String html) {
		String res = html;
		
		int start = html.indexOf('(');
		int end = html.lastIndexOf(')');
		
		if(start >= 0 && start < end && end < html.length()) {
			res = html.substring(start + 1, end);
		}
		
		return res;
	}
	
	/**
	 * Builds the route or search URL from fixed flags plus parameter fields, joined as key==value
	 * pairs separated by "!!" inside hidden_Variant; Page and RecordNum are fixed here, and any
	 * paging comes through resultOrder.
	 */
	private String makeUrl(QueryParams params) {
		StringBuffer url = new StringBuffer(queryUrl);
		url.append("?cb=cb");
		url.append("&hidden_DISABLEQDS=true");
		url.append("&hidden_MapTool=" + params.mapTool);
		url.append("&hidden_Variant=APPID==" + params.appId);
		url.append("!!JsonFlag==1");
		url.append("!!QueryFlag==NORMAL");
		url.append("!!Page==1,1");
		url.append("!!RecordNum==30");
		url.append("!!Tactic==" + params.tactic);
		url.append("!!ExactRoute==" + params.exactRoute);
		url.append("!!Mode==1");
		url.append("!!FeatureType==" + params.startType + ";" + params.endType);
		url.append("!!FeatureDesc=="
				+ URLEscape.escapeTwice(params.startDesc) + ";"
				+ URLEscape.escapeTwice(params.endDesc));
		// The bounds are written as "minX,minY;maxX,maxY".
		url.append("!!Bounds==" + params.bound.getMinX() + "," + params.bound.getMinY() + ";" + params.bound.getMaxX() + "," + params.bound.getMaxY());
		// The int cast makes geomType print as a number whatever its declared type.
		url.append("!!GeomType==" + (int) params.geomType);
		// Names, keyword and result order are added only when set, and Level always comes last.
		if (params.startName != null)
			url.append("!!StartName=="
					+ URLEscape.escapeTwice(params.startName));
		if (params.endName != null)
			url.append("!!EndName=="
					+ URLEscape.escapeTwice(params.endName));
		if (params.what != null)
			url.append("!!What=="
					+ URLEscape.escapeTwice(params.what));
		if(params.resultOrder != null) {
			url.append("!!ResultOrder==" + params.resultOrder);
		}
		url.append("!!Level==" + params.level);
		return url.toString();
	}

	public void setStoreService(StoreService storeService) {
		this.storeService = storeService;
	}

	/**
	 * With an empty filter it reads every stored keyword, otherwise only the entries matching
	 * filterWord; in both cases it starts at offset 0 and reads up to maxHistoryWordsSize entries.
	 * Without a store it returns null, not an empty list.
	 */
	@Override
	public List<String> getHistoryKeywords(String filterWord, int maxHistoryWordsSize) {
		List<String> result = null;
		if(storeService != null) {
			if (StringUtils.isEmpty(filterWord)) {
				result = storeService.getAll(historyKeywordKey, 0,
						maxHistoryWordsSize, true);
			} else {
				result = storeService.getAllLike(historyKeywordKey,
						filterWord, 0, maxHistoryWordsSize, true);
			}
		}
		return result;
	}

	@Override
	public void storeKeyword(String keyword) {
		// Empty keywords are ignored, as are calls made before setStoreService.
		if (!StringUtils.isEmpty(keyword) && storeService != null) {
			storeService.put(historyKeywordKey, keyword);
		}
	}
	
	@Override
	public void clearHistoryKeywords() {
		// Removes the whole history entry under the shared key.
		if (storeService != null) {
			storeService.remove(historyKeywordKey);
		}
	}

	public String getQueryUrl() {
		return queryUrl;
	}

	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}
	
	public void setTipsUrl(String tipsUrl) {
		this.tipsUrl = tipsUrl;
	}
	
	/**
	 * Asks the engine which place lies at point (x, y) at a fixed map level and returns the text
	 * between "PlaceName==" and the next "!!", e.g. "...PlaceName==X!!..." gives "X". It returns
	 * null when the marker or the closing "!!" is missing.
	 */
	@Override
	public String getCity(int x, int y) {
		StringBuffer sb = new StringBuffer("http://lspengine.go2map.com/WebSite/Engine?hidden_MapTool=map.WhereIsCenter&hidden_Variant=APPID==1361!!CenterXY==");
		sb.append(x);
		sb.append(",");
		sb.append(y);
		sb.append("!!MpLevel==10&hidden_APPID=1361&hidden_DISABLEQDS=true&rnd=1148894874315690");
		
		String city = null;
		try {
			String html = HttpUtils.httpGet(sb.toString());
			if (html == null) {
				return null;
			}
			int start = html.indexOf("PlaceName==");
			if(start >= 0) {
				int end = html.indexOf("!!", start + 1);
				if(end >= start) {
					city = html.substring(start + "PlaceName==".length(), end);
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return city;
	}

	/**
	 * The bounds are written as "minX%20minY,maxX%20maxY:MC" with the spaces already encoded. The
	 * sort and city fields are left empty, and no callback name is added, so keywordSearch relies
	 * on finding braces in the response.
	 */
	private String keywordMakeUrl(QueryParams params) {
		StringBuffer url = new StringBuffer(queryUrl);
		url.append("?hidden_MapTool=" + params.mapTool);
		url.append("&hidden_Variant=APPID==" + params.appId);
		url.append("!!Bounds==" + params.bound.getMinX() + "%20" + params.bound.getMinY() + "," + params.bound.getMaxX() + "%20" + params.bound.getMaxY() + ":MC");
		url.append("!!FeatureDescType==Name,,2000");
		url.append("!!FeatureDesc==bounds:ALL");
		url.append("!!ObjectLayers==ALL");
		if (params.resultOrder != null)
			url.append("!!ResultOrder==" + params.resultOrder);
		if (params.what != null)
			url.append("!!What=="
					+ URLEscape.escapeTwice(params.what));
		url.append("!!SortType==");
		url.append("!!ThisCity==");
		url.append("!!LastCity==");
		url.append("!!GeomType==" + (int) params.geomType);
		url.append("!!QueryInfoFlag==0");
		url.append("!!RadiusLimit==0");
		url.append("!!JsonFlag==1");
		url.append("&hidden_DISABLEQDS=true");
		url.append("&uvid=1277348323281738");
		
		return url.toString();
	}
	
	/**
	 * Uses its own fixed endpoint instead of queryUrl and ignores params.bound. startDesc, escaped
	 * twice, comes before ":ALL" in FeatureDesc, and a null startDesc or what leaves that value
	 * empty.
	 */
	private String keywordMakeUrl2(QueryParams params) {
		StringBuffer url = new StringBuffer("http://lspengine4.go2map.com/EngineV5/Engine?hidden_MapTool=local5.MapSearch&hidden_Variant=APPID==1361!!BoundFlag==0!!FeatureDescType==Name,,2000!!FeatureDesc==");
		if (params.startDesc != null)
			url.append(URLEscape.escapeTwice(params.startDesc));
		url.append(":ALL!!ObjectLayers==ALL!!ResultOrder==10,1!!What==");
		if (params.what != null)
			url.append(URLEscape.escapeTwice(params.what));
		url.append("!!SortType==2!!ThisCity==!!LastCity==!!GeomType==7!!QueryInfoFlag==1!!RadiusLimit==0!!UserDataFlag==3!!JsonFlag==1&hidden_DISABLEQDS=true&hidden_STATE=0&uvid=1287568701558500&cb=parent.IFMS.search");
		return url.toString();
	}
	
	/**
	 * Fetches the URL built by keywordMakeUrl, logs both the URL and the raw response, and returns
	 * the text between the outermost braces, or null on a null response or an HttpException.
	 */
	@Override
	public String keywordSearch(QueryParams params) {
		String ret = null;
		try {
			String url = keywordMakeUrl(params);

			Log.i("debug", "keywordSearch:" + url);

			String html = HttpUtils.httpGet(url);

			Log.i("debug", "keywordSearch:" + html);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Same fetch-and-slice steps as keywordSearch, but the URL comes from keywordMakeUrl2.
	 */
	@Override
	public String keywordSearch2(QueryParams params) {
		String ret = null;
		try {
			String url = keywordMakeUrl2(params);

			Log.i("debug", "keywordSearch:" + url);

			String html = HttpUtils.httpGet(url);

			Log.i("debug", "keywordSearch:" + html);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Fetches a full URL supplied by the caller and returns the text between the first '{' and the
	 * last '}'.
	 */
	@Override
	public String favoriteSearchById(String url) {
		String ret = null;
		try {
			String html = HttpUtils.httpGet(url);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Fetches the caller's URL and returns the brace-delimited body; the log tag is shared with
	 * keywordSearch.
	 */
	@Override
	public String BusStopLineSearch(String url) {
		String ret = null;
		try {
			Log.i("debug", "keywordSearch:" + url);

			String html = HttpUtils.httpGet(url);

			Log.i("debug", "keywordSearch:" + html);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Same steps as BusStopLineSearch: fetch the caller's URL, log it, return the text between the
	 * outermost braces.
	 */
	@Override
	public String BusStopLineSearchStop(String url) {
		String ret = null;
		try {
			Log.i("debug", "keywordSearch:" + url);

			String html = HttpUtils.httpGet(url);

			Log.i("debug", "keywordSearch:" + html);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Same steps again for the caller's URL; only the method name differs from the two methods
	 * above.
	 */
	@Override
	public String BusStopNameLine(String url) {
		String ret = null;
		try {
			Log.i("debug", "keywordSearch:" + url);

			String html = HttpUtils.httpGet(url);

			Log.i("debug", "keywordSearch:" + html);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");

			ret = html.substring(start, end + 1);

		} catch (HttpException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Sends the bounds as four comma-separated numbers (minX, minY, maxX, maxY), then unwraps the
	 * callback and lets ParseTools.parseCity pick out the city; a null bound returns null without
	 * a request.
	 */
	@Override
	public String getCity(Bound bound) {
		if(bound != null) {
			StringBuffer sb = new StringBuffer(cityUrl);
			sb.append("?mt=cityinfo");
			sb.append("&bounds=");
			sb.append(bound.getMinX());sb.append(",");
			sb.append(bound.getMinY());sb.append(",");
			sb.append(bound.getMaxX());sb.append(",");
			sb.append(bound.getMaxY());
			
			try {
				String result = HttpUtils.httpGet(sb.toString());
				
				if(result != null) {
					result = escapeJavascript(result);
					String city = ParseTools.parseCity(result);
					
					return city;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Looks a feature up by UID: params.startDesc goes into FeatureDesc as is, with no escaping,
	 * while the keyword field is left empty.
	 */
	private String searchByIDMakeUrl(QueryParams params) {
		StringBuffer url = new StringBuffer(queryUrl);
		url.append("?hidden_MapTool=" + params.mapTool);
		url.append("&hidden_Variant=APPID==" + params.appId);
		url.append("!!BoundFlag==0");
		url.append("!!FeatureDescType==UID,,2000");
		url.append("!!FeatureDesc==" + params.startDesc);
		url.append("!!ObjectLayers==ALL");
		url.append("!!ResultOrder==10,1");
		url.append("!!What==");
		url.append("!!SortType==");
		url.append("!!ThisCity==");
		url.append("!!LastCity==");
		url.append("!!GeomType==" + (int) params.geomType);
		url.append("!!QueryInfoFlag==0");
		url.append("!!RadiusLimit==0");
		url.append("!!UserDataFlag==3");
		url.append("!!JsonFlag==1");
		return url.toString();
	}
	
	/**
	 * Fetches the URL built by searchByIDMakeUrl and returns the text between the outermost
	 * braces.
	 */
	@Override
	public String searchByID(QueryParams params) {
		String ret = null;
		try {
			String url = searchByIDMakeUrl(params);
			String html = HttpUtils.httpGet(url);

			if (html == null) {
				return null;
			}

			int start = html.indexOf("{");
			int end = html.lastIndexOf("}");
			ret = html.substring(start, end + 1);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Exact, case-sensitive lookup in the set filled at construction; a name not present in the
	 * bundled list gives false.
	 */
	@Override
	public boolean isSupportBus(String city) {
		return supportBusCities.contains(city);
	}

	/**
	 * Returns the internal list itself, so changes made by a caller are seen by every later
	 * caller.
	 */
	@Override
	public List<Province> getCities() {
		return cities;
	}

	/**
	 * Sends the same request as getCity(Bound) but returns the unwrapped response text without
	 * parsing it.
	 */
	@Override
	public String getPlace(Bound bound) {
		if(bound != null) {
			StringBuffer sb = new StringBuffer(cityUrl);
			sb.append("?mt=cityinfo");
			sb.append("&bounds=");
			sb.append(bound.getMinX());sb.append(",");
			sb.append(bound.getMinY());sb.append(",");
			sb.append(bound.getMaxX());sb.append(",");
			sb.append(bound.getMaxY());
			
			try {
				String result = HttpUtils.httpGet(sb.toString());
				
				if(result != null) {
					result = escapeJavascript(result);
					
					return result;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * A null keyword returns null without a request; parsing errors of any kind are caught as
	 * well, so a malformed response also yields null.
	 */
	@Override
	public ArrayList<KeywordCity> searchCitysByKeyword(String keyword) {
		if(keyword != null) {
			StringBuffer sb = new StringBuffer(queryUrl);
			sb.append("?hidden_MapTool=nav5.QueryCitys");
			sb.append("&hidden_Variant=JsonFlag==1!!APPID==1361!!What==");
			sb.append(URLEscape.escapeTwice(keyword));
			sb.append("!!Type==from!!&hidden_APPID=1361&hidden_DISABLEQDS=true&cb=cb");
		
			try {
				String result = HttpUtils.httpGet(sb.toString());
				
				if(result != null) {
					result = escapeJavascript(result);
					
					return ParseTools.parseKeywordCitys(result);
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Asks for the first page of at most 30 matches in the given city; the city and keyword are
	 * each escaped twice, and a null keyword returns null.
	 */
	@Override
	public InterimItem searchPois(String city, String keyword) {
		if(keyword != null) {
			StringBuffer sb = new StringBuffer(queryUrl);
			sb.append("?hidden_MapTool=nav5.QueryPoi");
			sb.append("&hidden_Variant=APPID==1361!!APPID==1361!!Page==1!!RecordNum==30");
			sb.append("!!City==" + URLEscape.escapeTwice(city));
			sb.append("!!What==" + URLEscape.escapeTwice(keyword));
			sb.append("!!Type==end");
			sb.append("&cb=cb");
		
			try {
				String result = HttpUtils.httpGet(sb.toString());
				
				if(result != null) {
					result = escapeJavascript(result);
					
					return ParseTools.parseInterimItem(result);
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Type 0 sends str as a data id; any other type splits str at commas and sends the first two
	 * parts as x and y, e.g. "100,200" gives x=100 and y=200. A str with no comma throws
	 * ArrayIndexOutOfBoundsException before the try block is reached.
	 */
	@Override
	public ArrayList<AroundBusStation> searchAroundBus(int type, String str) {
		
		StringBuffer sb = new StringBuffer(queryUrl);
		sb.append("?hidden_MapTool=search5.ArroundBus");
		if (type == 0) {
		sb.append("&dataid=" + str);	
		}else{
			String[] coors = str.split(",");
		sb.append("&x=" + coors[0]);
		sb.append("&y=" + coors[1]);
		}
		sb.append("&cb=cb");
	
		try {
			Log.i("debug", "searchAroundBus:" + sb.toString());
			String result = HttpUtils.httpGet(sb.toString()); 
			Log.i("debug", "searchAroundBus:" + result);
			if(result != null) {
				result = escapeJavascript(result);
				return ParseTools.parseBusStations(result);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * type is appended after "UID,," in FeatureDescType and id is inserted as is, while what is
	 * escaped twice; the unwrapped response text is returned without parsing.
	 */
	@Override
	public String searchAround(String id, String what, int type) {
		StringBuffer sb = new StringBuffer(queryUrl);
		sb.append("?hidden_MapTool=local5.MapSearch");
		sb.append("&hidden_Variant=APPID==1361");
		sb.append("!!BoundFlag==0");
		sb.append("!!FeatureDescType==UID,," + type);
		sb.append("!!FeatureDesc==" + id);
		sb.append("!!ObjectLayers==ALL");
		sb.append("!!ResultOrder==10,1");
		sb.append("!!What==" + URLEscape.escapeTwice(what));
		sb.append("!!SortType==2");
		sb.append("!!GeomType==1");
		sb.append("!!QueryInfoFlag==0");
		sb.append("!!RadiusLimit==0");
		sb.append("!!JsonFlag==1");
		sb.append("&hidden_STATE=0");
		sb.append("&hidden_DISABLEQDS=true");
		sb.append("&cb=cb");

		try {
			Log.i("debug", "searchAround:" + sb.toString());
			String result = HttpUtils.httpGet(sb.toString()); 
			if(result != null) {
				result = escapeJavascript(result);

				return result;
			}
		} catch (HttpException ex) {
			ex.printStackTrace();
		} 

		return null;
	}

	/**
	 * The distance is written in Java's double form, e.g. 3.5 becomes "3.5", and the city is
	 * escaped twice; the unwrapped response text is returned as is.
	 */
	@Override
	public String queryTaxiDetail(double dis, String city) {
		StringBuffer sb = new StringBuffer(queryUrl);
		sb.append("?hidden_MapTool=taxitool.TaxiTool");
		sb.append("&hidden_Variant=city==" + URLEscape.escapeTwice(city));
		sb.append("!!distance==" + dis);
		sb.append("&cb=cb");

		try {
			String result = HttpUtils.httpGet(sb.toString()); 
			if(result != null) {
				result = escapeJavascript(result);
				return result;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return null;
	}
}
