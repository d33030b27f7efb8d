/*
 * Stands in for the map search engine: city info (QueryImpl, MapQueryImpl.getCity/getPlace), input tips
 * (MapQueryImpl.queryTips), POI search local5.MapSearch (PoiQueryImpl: keyword in bounds or in a named city, by id,
 * around an id or a point, the "through" answer and the no-result error), the city chooser queries nav5.QueryCitys
 * and nav5.QueryPoi, and the favourite detail (detailinfo). Answers come from stubs/data cities.txt and places.txt; a
 * keyword search in bounds also lists BusStub's bus and subway lines by name, places with an area come as areas.
 */
package stubserver;

import static stubserver.StubData.json;
import static stubserver.StubData.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubData.Place;
import stubserver.StubData.Region;

/**
 * Dispatches first on the path (CityInfo, KeyWordClew, detailinfo) and then on hidden_MapTool
 * (local5.MapSearch, nav5.QueryCitys, nav5.QueryPoi), returning false for anything else. Every
 * answer goes out through wrap as JSON, or as a callback call when a callback name is given. find
 * filters StubData.PLACES by keyword and by city or province through inRegion, page cuts a 1-based
 * page out of a list, and feature and lineFeature turn places and BusStub lines into result
 * features. mapSearch picks its case from FeatureDescType and FeatureDesc: a bare lookup by id, a
 * radius search around an id or a point sorted by distance, a bounds search that also lists lines
 * and answers "through" when the keyword starts with another city's name, or a search in a named
 * city. An empty result gives error 100. Page counts use ceiling division, so 25 hits at a page
 * size of 10 give 3 pages.
 */
public class SearchStub implements StubServer.Module {

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		String tool = req.param("hidden_MapTool");
		if (req.path.endsWith("/CityInfo")) {
			String[] b = String.valueOf(req.param("bounds")).split(",");
			double x = (Double.parseDouble(b[0]) + Double.parseDouble(b[2])) / 2, y = (Double.parseDouble(b[1]) + Double.parseDouble(b[3])) / 2;
			Map<String, Object> answer = obj();
			Region city = StubData.regionAt("C", x, y), prov = StubData.regionAt("P", x, y);
			if (city != null) {
				answer.put("city", obj("name", city.name, "c", List.of(city.x, city.y, city.level)));
				prov = StubData.region("P", city.province);
			}
			if (prov != null) {
				answer.put("prov", obj("name", prov.name, "c", List.of(prov.x, prov.y, prov.level)));
			}
			wrap(req, "cb", answer);
		} else if (req.path.endsWith("/KeyWord/KeyWordClew")) {
			String kw = req.param2("keyword"), city = req.param2("city");
			List<String> tips = new ArrayList<>();
			for (Place p : StubData.PLACES) {
				if (kw != null && !kw.isEmpty() && p.name.contains(kw) && inRegion(p, city) && tips.size() < 10) {
					tips.add(p.name + "," + p.address + "," + p.subcategory + "," + p.id);
				}
			}
			wrap(req, "SGS.tools_suggest", obj("keyword", tips));
		} else if (req.path.endsWith("/detailinfo")) {
			Place p = StubData.place(String.valueOf(req.param("id")));
			if (p == null) {
				req.send(404, "text/plain", new byte[0]);
			} else {
				wrap(req, null, obj("caption", p.name, "address", p.address, "phone", p.phone, "id", p.dataId(), "x", "" + p.x, "y", "" + p.y));
			}
		} else if ("local5.MapSearch".equals(tool)) {
			mapSearch(req, req.variant());
		} else if ("nav5.QueryCitys".equals(tool)) {
			String kw = req.variant().get("What");
			List<Object> cities = new ArrayList<>(), provinces = new ArrayList<>();
			for (Region prov : StubData.REGIONS) {
				List<Object> inProv = new ArrayList<>();
				for (Region c : StubData.REGIONS) {
					int n = c.kind.equals("C") && c.province.equals(prov.name) ? find(c.name, kw).size() : 0;
					if (n > 0) {
						inProv.add(obj("name", c.name, "resultcount", n));
					}
				}
				if (prov.kind.equals("P") && !inProv.isEmpty()) {
					if (StubData.region("C", prov.name) != null) {
						cities.addAll(inProv);
					} else {
						provinces.add(obj("name", prov.name, "City", inProv));
					}
				}
			}
			wrap(req, "cb", obj("response", obj("Citys", obj("City", cities, "Province", provinces))));
		} else if ("nav5.QueryPoi".equals(tool)) {
			Map<String, String> v = req.variant();
			List<Place> hits = find(v.get("City"), v.get("What"));
			int size = num(v.get("RecordNum"), 30), page = num(v.get("Page"), 1);
			List<Object> result = new ArrayList<>();
			for (Place p : page(hits, size, page)) {
				Region prov = StubData.region("P", StubData.region("C", p.city).province);
				result.add(obj("uid", p.id, "dataid", p.dataId(), "name", p.name, "phone", p.phone, "address", p.address, "city", p.city,
						"subcategorytxt", p.subcategory, "category", p.category, "layerid", "", "county", p.address.replaceFirst("区.*", "区"),
						"province", prov == null ? "" : prov.name, "poidesc", "", "x", p.x, "y", p.y));
			}
			wrap(req, "cb", obj("response", obj("resultset", List.of(obj("id", "0", "term", v.get("What"), "keyword", v.get("What"),
					"cityname", v.get("City"), "curresult", result.size(), "resultcount", hits.size(), "curpage", page,
					"pagecount", (hits.size() + size - 1) / size, "result", result)))));
		} else {
			return false;
		}
		return true;
	}

	private static void mapSearch(StubServer.Request req, Map<String, String> v) throws IOException {
		String type = v.getOrDefault("FeatureDescType", ""), desc = v.getOrDefault("FeatureDesc", ""), what = v.getOrDefault("What", "");
		String[] order = v.getOrDefault("ResultOrder", "10,1").split(",");
		String[] t = type.split(",");
		int size = num(order[0], 10), page = order.length > 1 ? num(order[1], 1) : 1, radius = t.length > 2 ? num(t[2], 2000) : 2000;
		List<Place> hits = new ArrayList<>();
		List<Object> lines = new ArrayList<>();
		String city = "全国";
		double[] centre = null;
		if (type.startsWith("UID") && what.isEmpty()) {
			Place p = StubData.place(desc);
			if (p != null) {
				send(req, what, obj("curpage", 1, "id", p.id, "pagecount", 1, "curresult", 1, "resultcount", 1, "Feature", feature(p)), v);
				return;
			}
			what = desc;
		} else if (type.startsWith("UID") || type.startsWith("Coord")) {
			Place p = type.startsWith("UID") ? StubData.place(desc) : null;
			String[] xy = desc.replace(":MC", "").trim().split("[ ,]+");
			centre = p != null ? new double[] { p.x, p.y } : xy.length == 2 ? new double[] { num(xy[0]), num(xy[1]) } : null;
		} else if (desc.startsWith("bounds") && v.containsKey("Bounds")) {
			String[] b = v.get("Bounds").replace(":MC", "").trim().split("[ ,]+");
			double minX = num(b[0]), minY = num(b[1]), maxX = num(b[2]), maxY = num(b[3]);
			Region c = StubData.regionAt("C", (minX + maxX) / 2, (minY + maxY) / 2);
			city = c == null ? city : c.name;
			for (Place p : find(null, what)) {
				if (p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY) {
					hits.add(p);
				}
			}
			for (BusStub.Line l : busLines()) {
				BusStub.Stop s0 = l.stops.get(0);
				if (!what.isEmpty() && l.name.contains(what) && s0.x >= minX && s0.x <= maxX && s0.y >= minY && s0.y <= maxY) {
					lines.add(lineFeature(l));
				}
			}
			Region other = null;
			for (Region r : StubData.REGIONS) {
				if (hits.isEmpty() && lines.isEmpty() && r.kind.equals("C") && what.startsWith(r.name) && !r.name.equals(city)) {
					other = r;
				}
			}
			if (other != null) {
				String rest = what.substring(other.name.length()).trim();
				send(req, what, obj(), v, "queryinfo", obj("message", "", "type", "through", "what", rest, "featuredesc", rest.isEmpty() ? "" : other.name,
						"featuredesctype", "Name,,2000"), "through", obj("city", other.name, "level", other.level, "centerxy", other.x + "," + other.y));
				return;
			}
		} else {
			city = desc.replace(":ALL", "");
			hits = find(city, what);
		}
		if (centre != null) {
			Region c = StubData.regionAt("C", centre[0], centre[1]);
			city = c == null ? city : c.name;
			final double cx = centre[0], cy = centre[1];
			for (Place p : find(null, what)) {
				if (Math.hypot(p.x - cx, p.y - cy) <= radius && !p.id.equals(desc)) {
					hits.add(p);
				}
			}
			hits.sort(Comparator.comparingDouble(p -> Math.hypot(p.x - cx, p.y - cy)));
		}
		for (Place p : hits) {
			lines.add(feature(p));
		}
		if (lines.isEmpty()) {
			wrap(req, req.param("cb"), obj("response", obj("Error", obj("id", "100", "msg", city + "," + what))));
			return;
		}
		List<Object> features = page(lines, size, page);
		send(req, what, obj("curpage", page, "id", "0", "pagecount", (lines.size() + size - 1) / size, "curresult", features.size(),
				"resultcount", lines.size(), "Feature", features), v);
	}

	private static void send(StubServer.Request req, String what, Map<String, Object> data, Map<String, String> v, Object... more) throws IOException {
		Map<String, Object> response = obj("Data", data, "queryinfo", obj("message", "", "type", "", "what", what,
				"featuredesc", v.get("FeatureDesc"), "featuredesctype", v.get("FeatureDescType")));
		if (!what.isEmpty()) {
			response.put("Term", obj("value", what)); // a lookup by id has no search terms
		}
		response.putAll(obj(more));
		wrap(req, req.param("cb"), obj("What", what, "response", response));
	}

	/** A spot, or an area (type R, its square outline as Points) for a place with an area; stations list the lines stopping within 400 m. */
	private static Map<String, Object> feature(Place p) {
		int a = p.area;
		int[] ring = { p.x - a, p.y - a, p.x + a, p.y - a, p.x + a, p.y + a, p.x - a, p.y + a, p.x - a, p.y - a };
		StringBuilder poidesc = new StringBuilder();
		for (BusStub.Line l : p.subcategory.endsWith("站") ? busLines() : new ArrayList<BusStub.Line>()) {
			for (BusStub.Stop s : l.stops) {
				if (Math.hypot(s.x - p.x, s.y - p.y) <= 400 && poidesc.indexOf(BusStub.shortName(l) + ":") < 0) {
					poidesc.append(poidesc.length() == 0 ? "" : ";").append(BusStub.shortName(l)).append(':').append(s.id());
				}
			}
		}
		return obj("id", p.id, "dataid", p.dataid, "cpid", p.cpid, "caption", p.name, "type", a > 0 ? "R" : "S", "clustering", 0, "level", 15,
				"Bounds", obj("minx", p.x - a, "miny", p.y - a, "maxx", p.x + a, "maxy", p.y + a),
				"Points", a > 0 ? obj("txt", BusStub.encode(ring), "levels", BusStub.levels(5), "type", "") : obj("txt", "", "levels", "", "type", ""),
				"Detail", obj("address", p.address, "category", p.category, "phone", p.phone, "subcategory", p.subcategory, "href", "", "poidesc", poidesc.toString()));
	}

	/** A bus or subway line as a line result: its stops as Points; bus lines load their stops through BusStub by id. */
	private static Map<String, Object> lineFeature(BusStub.Line l) {
		int[] xy = new int[l.stops.size() * 2];
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < l.stops.size(); i++) {
			BusStub.Stop s = l.stops.get(i);
			xy[2 * i] = s.x;
			xy[2 * i + 1] = s.y;
			minX = Math.min(minX, s.x);
			minY = Math.min(minY, s.y);
			maxX = Math.max(maxX, s.x);
			maxY = Math.max(maxY, s.y);
		}
		return obj("id", l.id, "dataid", l.id, "cpid", "1", "caption", l.name, "type", "L", "clustering", 1, "level", 12,
				"Bounds", obj("minx", minX, "miny", minY, "maxx", maxX, "maxy", maxY), "Points", obj("txt", BusStub.encode(xy), "levels", BusStub.levels(xy.length / 2), "type", ""),
				"Detail", obj("address", "", "category", "交通设施", "phone", "", "subcategory", l.type == 2 ? "地铁线路" : "公交线路", "href", "", "poidesc", ""));
	}

	private static List<BusStub.Line> busLines() {
		try {
			BusStub.load();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return BusStub.LINES;
	}

	/** Places matching the keyword in the named city or province (all places for null, "" or 全国). */
	static List<Place> find(String region, String kw) {
		List<Place> hits = new ArrayList<>();
		for (Place p : StubData.PLACES) {
			if (p.matches(kw) && inRegion(p, region)) {
				hits.add(p);
			}
		}
		return hits;
	}

	private static boolean inRegion(Place p, String region) {
		if (region == null || region.isEmpty() || region.equals("全国") || region.equals(p.city)) {
			return true;
		}
		Region c = StubData.region("C", p.city);
		return c != null && c.province.equals(region);
	}

	private static <T> List<T> page(List<T> all, int size, int page) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static double num(String s) {
		return Double.parseDouble(s.trim());
	}

	/** Answers JSON, wrapped as callback(json) when a callback name is given. */
	static void wrap(StubServer.Request req, String callback, Object answer) throws IOException {
		String text = json(answer);
		req.send("text/javascript", callback == null || callback.isEmpty() ? text : callback + "(" + text + ")", "UTF-8");
	}
}
