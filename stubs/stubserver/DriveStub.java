/*
 * Stand-in for the drive engine: routes (nav5.Navigation), a plain route from start to end through one midpoint
 * that depends on the tactic, and the taxi fare (taxitool.TaxiTool) from the distance sent.
 * Data: stubs/data/drive-cities.json (highway and toll, taxi prices per city); cities and places are StubData's.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Answers only requests whose hidden_MapTool is nav5.Navigation or taxitool.TaxiTool, returning
 * false for any other. It loads BusStub's data and, once per process under the class lock, the
 * cities array of drive-cities.json. It then builds either the taxi fares for a city or a route
 * from the request's variant. route resolves start and end through BusStub and answers MIDDLE with
 * the candidate lists when either is ambiguous. Otherwise it joins the two places through one
 * corner chosen by the tactic, and only tactic 1 puts the second leg on the city's highway with a
 * toll. cityAt supplies the prices, falling back to the first city in the file when the matched
 * city has none. JSON errors are rethrown as IOException.
 */
public class DriveStub implements StubServer.Module {

	private static JSONArray cities;

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		String tool = req.param("hidden_MapTool");
		if (!"nav5.Navigation".equals(tool) && !"taxitool.TaxiTool".equals(tool)) {
			return false;
		}
		try {
			BusStub.load();
			synchronized (DriveStub.class) {
				if (cities == null) {
					cities = BusStub.readJson("drive-cities.json").getJSONArray("cities");
				}
			}
			Map<String, String> v = BusStub.variant(req);
			BusStub.reply(req, tool.equals("nav5.Navigation") ? route(v) : taxi(BusStub.text(v.get("city")), Double.parseDouble(v.get("distance"))));
			return true;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject city(String name) throws JSONException {
		for (int i = 0; i < cities.length(); i++) {
			if (BusStub.cityKey(cities.getJSONObject(i).getString("name")).equals(BusStub.cityKey(name))) {
				return cities.getJSONObject(i);
			}
		}
		return null;
	}

	/** The city whose area holds the point, else the nearest; with its prices, or Beijing's when it has none. */
	private static JSONObject cityAt(double x, double y) throws JSONException {
		StubData.Region best = StubData.regionAt("C", x, y);
		for (StubData.Region r : StubData.REGIONS) {
			if (best == null && r.kind.equals("C") || best != null && !best.holds(x, y) && r.kind.equals("C")
					&& BusStub.dist(x, y, r.x, r.y) < BusStub.dist(x, y, best.x, best.y)) {
				best = r;
			}
		}
		JSONObject c = city(best.name);
		return new JSONObject((c != null ? c : cities.getJSONObject(0)).toString()).put("name", best.name);
	}

	/** Day fare of the city's first taxi kind for a distance in km. */
	private static double fare(JSONObject taxi, double km) throws JSONException {
		double f = taxi.getDouble("startprice") + Math.max(0, km - taxi.getDouble("startkm")) * taxi.getDouble("kmprice") + taxi.getDouble("oiltax");
		return Math.round(f * 10) / 10.0;
	}

	private static JSONObject taxi(String cityName, double km) throws JSONException {
		JSONObject c = city(cityName);
		if (c == null) {
			return BusStub.error("100", "抱歉，暂无" + cityName + "的出租车价格");
		}
		JSONArray items = new JSONArray();
		JSONArray kinds = c.getJSONArray("taxi");
		for (int i = 0; i < kinds.length(); i++) {
			JSONObject k = kinds.getJSONObject(i);
			items.put(new JSONObject().put("price", fare(k, km)).put("startprice", k.getDouble("startprice")).put("oiltax", k.getDouble("oiltax"))
					.put("kmprice", k.getDouble("kmprice")).put("desc", k.getString("desc")).put("cityname", c.getString("name")));
		}
		return new JSONObject().put("response", new JSONObject().put("remark", c.getString("remark")).put("taxi", items));
	}

	private static JSONObject node(BusStub.Place p, String type) throws JSONException {
		return new JSONObject().put("uid", p.uid).put("caption", p.name).put("type", type).put("city", p.city).put("x", p.x).put("y", p.y);
	}

	private static String direction(double dx, double dy) {
		return Math.abs(dx) >= Math.abs(dy) ? (dx >= 0 ? "东" : "西") : (dy >= 0 ? "北" : "南");
	}

	private static String km(double m) {
		return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
	}

	private static JSONObject segment(int id, String way, int level, int[] xy, double length) throws JSONException {
		JSONObject bounds = new JSONObject().put("minx", Math.min(xy[0], xy[2])).put("miny", Math.min(xy[1], xy[3]))
				.put("maxx", Math.max(xy[0], xy[2])).put("maxy", Math.max(xy[1], xy[3]));
		JSONObject points = new JSONObject().put("precision", 0).put("count", 2).put("levels", BusStub.levels(2)).put("type", "")
				.put("txt", BusStub.encode(xy));
		return new JSONObject().put("id", String.valueOf(id)).put("distance", Math.round(length))
				.put("Way", new JSONObject().put("level", level).put("name", way))
				.put("Feature", new JSONObject().put("id", id).put("caption", way).put("type", "L").put("Bounds", bounds).put("Points", points));
	}

	private static JSONObject route(Map<String, String> v) throws JSONException {
		String[] types = v.getOrDefault("FeatureType", ";").split(";", -1), descs = v.getOrDefault("FeatureDesc", ";").split(";", -1);
		double cx = 0, cy = 0;
		if (v.containsKey("Bounds")) {
			String[] b = v.get("Bounds").replace(';', ',').split(",");
			cx = (Double.parseDouble(b[0]) + Double.parseDouble(b[2])) / 2;
			cy = (Double.parseDouble(b[1]) + Double.parseDouble(b[3])) / 2;
		}
		String cityName = v.containsKey("Bounds") ? cityAt(cx, cy).getString("name") : "";
		String sd = BusStub.text(descs[0]), ed = BusStub.text(descs[1]);
		List<BusStub.Place> starts = BusStub.resolve(types[0], sd, BusStub.text(v.get("StartName")), cityName);
		List<BusStub.Place> ends = BusStub.resolve(types[1], ed, BusStub.text(v.get("EndName")), cityName);
		if (starts.isEmpty() || ends.isEmpty()) {
			return BusStub.error("100", "抱歉，未找到" + (starts.isEmpty() ? "起点“" + sd : "终点“" + ed) + "”的相关信息");
		}
		if (starts.size() > 1 || ends.size() > 1) {
			JSONArray rs = new JSONArray().put(BusStub.interimItem(sd, cityName, starts)).put(BusStub.interimItem(ed, cityName, ends));
			return new JSONObject().put("response", new JSONObject().put("type", "MIDDLE").put("recommends", new JSONObject().put("resultset", rs)));
		}
		BusStub.Place s = starts.get(0), e = ends.get(0);
		JSONObject c = cityAt(s.x, s.y);
		s.city = s.city.isEmpty() ? c.getString("name") : s.city;
		e.city = e.city.isEmpty() ? cityAt(e.x, e.y).getString("name") : e.city;
		// tactic 0 shortest: straight through the middle; 1 fastest: north/south first, then the highway; 2 no highway: east/west first
		int tactic = Integer.parseInt(v.getOrDefault("Tactic", "1"));
		int mx = tactic == 0 ? (s.x + e.x) / 2 : tactic == 1 ? s.x : e.x;
		int my = tactic == 0 ? (s.y + e.y) / 2 : tactic == 1 ? e.y : s.y;
		double d1 = BusStub.dist(s.x, s.y, mx, my), d2 = BusStub.dist(mx, my, e.x, e.y);
		boolean highway = tactic == 1 && d2 > 0;
		String way2 = highway ? c.getString("highway") : "城市道路";
		double seconds = d1 / (30 / 3.6) + d2 / ((highway ? 60 : 30) / 3.6);
		long toll = highway ? Math.round(d2 / 1000 * c.getDouble("tollPerKm")) : 0;
		String desc1 = "从[" + s.name.replaceAll("[,\\[\\]^]", " ") + ",1," + s.x + "," + s.y + "]出发，向" + direction(mx - s.x, my - s.y)
				+ "沿[城市道路,5]行驶" + km(d1);
		String desc2 = "在[路口,2," + mx + "," + my + "]，向" + direction(e.x - mx, e.y - my) + "进入[" + way2 + ",5]行驶" + km(d2)
				+ (highway ? "，经[" + c.getString("tollEnd") + ",6," + e.x + "," + e.y + "," + toll + "," + Math.round(d2) + ","
						+ c.getString("tollStart") + "," + mx + "," + my + "]" : "") + "，到达终点" + e.name;
		JSONArray steps = new JSONArray().put(new JSONObject().put("id", "1").put("Desc", desc1)).put(new JSONObject().put("id", "2").put("Desc", desc2));
		JSONArray segs = new JSONArray().put(segment(1, "城市道路", 3, new int[] {s.x, s.y, mx, my}, d1))
				.put(segment(2, way2, highway ? 1 : 3, new int[] {mx, my, e.x, e.y}, d2));
		long minutes = Math.max(1, Math.round(seconds / 60));
		String time = minutes < 60 ? "约" + minutes + "分钟" : "约" + minutes / 60 + "小时" + minutes % 60 + "分钟";
		double distance = Math.round(d1 + d2);
		JSONObject taxi = c.getJSONArray("taxi").getJSONObject(0);
		JSONObject r = new JSONObject().put("type", "FINAL").put("tactic", tactic).put("cost", Math.round(seconds)).put("mode", 1)
				.put("distance", distance).put("time", time).put("level", Integer.parseInt(v.getOrDefault("Level", "0")))
				.put("price", fare(taxi, distance / 1000)).put("Start", node(s, types[0])).put("End", node(e, types[1]))
				.put("Waypoints", new JSONObject().put("Waypoint", new JSONArray())).put("Steps", new JSONObject().put("Step", steps))
				.put("Routes", new JSONObject().put("Route", new JSONObject().put("id", 1).put("distance", distance).put("time", Math.round(seconds))
						.put("Segments", new JSONObject().put("Segment", segs))));
		return new JSONObject().put("response", r);
	}
}
