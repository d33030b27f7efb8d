/*
 * Stand-in for the bus engine: line and station search (busex2.BusInfo, ClusteringList, BusLineClustringList,
 * BusStoptoLine), lines around a point or place (search5.ArroundBus) and bus transfer (busex2.QueryBusTransfer,
 * busex2.BusQueryDetails), the last a plain planner: walk to a stop, ride up to three lines with short walks between, walk.
 * Data: stubs/data/bus-lines.json (lines, ordered stops in map coordinates); places are StubData's (places.txt).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves bus requests that carry hidden_MapTool. handle fills the line and place tables on first
 * use, splits hidden_Variant with variant, dispatches on the tool name and sends the JSON wrapped
 * in the callback named by cb (plain cb when that is absent); it returns false for other tools.
 * Free-text values go through text for a second URL decode before they are matched. transfer
 * resolves both ends and answers MIDDLE when an end has several candidates; otherwise it searches
 * plans of up to three rides and sorts them by Tatic. detail rebuilds one plan from the idlist
 * legs through the same plan arithmetic.
 */
public class BusStub implements StubServer.Module {

	static final int MAX_WALK = 1600, CHANGE_WALK = 400, WALK_SPEED = 80; // metres, metres per minute

	static class Line {
		String id, city, name;
		int type, fare;
		JSONObject json;
		List<Stop> stops = new ArrayList<>();
	}

	static class Stop {
		Line line;
		int seq, x, y;
		String name;
		String id() { return line.id + String.format("%02d", seq); }
	}

	/** A named place: one of StubData's, a station (all stops of one name in a city) or a point sent as coord. */
	static class Place {
		String uid = "", dataid = "", city = "", name = "", address = "", category = "";
		int x, y;
		List<Stop> stops = new ArrayList<>();
	}

	static final List<Line> LINES = new ArrayList<>();
	static final List<Place> PLACES = new ArrayList<>();
	static final Map<String, Place> STATIONS = new LinkedHashMap<>();

	static synchronized void load() throws IOException, JSONException {
		if (!LINES.isEmpty()) {
			return;
		}
		JSONArray lines = readJson("bus-lines.json").getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject o = lines.getJSONObject(i);
			Line l = new Line();
			l.json = o;
			l.id = o.getString("id");
			l.city = o.getString("city");
			l.name = o.getString("name");
			l.type = o.getInt("type");
			l.fare = o.getInt("fare");
			JSONArray stops = o.getJSONArray("stops");
			for (int j = 0; j < stops.length(); j++) {
				Stop s = new Stop();
				s.line = l;
				s.seq = j + 1;
				s.name = stops.getJSONArray(j).getString(0);
				s.x = stops.getJSONArray(j).getInt(1);
				s.y = stops.getJSONArray(j).getInt(2);
				l.stops.add(s);
				Place st = STATIONS.get(l.city + "/" + s.name);
				if (st == null) {
					st = new Place();
					st.uid = String.valueOf(7001 + STATIONS.size());
					st.dataid = "2_" + st.uid;
					st.city = l.city;
					st.name = s.name;
					st.category = "公交车站";
					st.x = s.x;
					st.y = s.y;
					STATIONS.put(l.city + "/" + s.name, st);
				}
				st.stops.add(s);
				st.address = st.address.isEmpty() ? shortName(l) : st.address + "," + shortName(l);
			}
			LINES.add(l);
		}
		for (StubData.Place sp : StubData.PLACES) {
			Place p = new Place();
			p.uid = sp.id;
			p.dataid = sp.dataId();
			p.city = sp.city;
			p.name = sp.name;
			p.address = sp.address;
			p.category = sp.subcategory;
			p.x = sp.x;
			p.y = sp.y;
			PLACES.add(p);
		}
		PLACES.addAll(STATIONS.values());
	}

	static JSONObject readJson(String name) throws IOException, JSONException {
		File f = new File(System.getProperty("stub.data", "stubs/data"), name);
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		String tool = req.param("hidden_MapTool");
		if (tool == null) {
			return false;
		}
		try {
			load();
			Map<String, String> v = variant(req);
			JSONObject answer;
			switch (tool) {
			case "busex2.BusInfo": answer = busInfo(v); break;
			case "busex2.ClusteringList": answer = station(v.get("FeatureDesc")); break;
			case "busex2.BusLineClustringList": answer = lineDetail(v.get("BusLineUid")); break;
			case "busex2.BusStoptoLine": answer = lineDetail(v.get("BusStopId")); break;
			case "search5.ArroundBus": answer = aroundBus(req); break;
			case "busex2.QueryBusTransfer": answer = transfer(v); break;
			case "busex2.BusQueryDetails": answer = detail(v); break;
			default: return false;
			}
			reply(req, answer);
			return true;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---- request and answer helpers, shared with DriveStub

	/** hidden_Variant split into K==V parts; values stay once-decoded (see text()). */
	static Map<String, String> variant(StubServer.Request req) {
		Map<String, String> v = new LinkedHashMap<>();
		String s = req.param("hidden_Variant");
		if (s != null) {
			for (String part : s.split("!!")) {
				int eq = part.indexOf("==");
				if (eq > 0) {
					v.put(part.substring(0, eq), part.substring(eq + 2));
				}
			}
		}
		return v;
	}

	/** Second URL decode of a free-text value; UTF-8 when the bytes are valid UTF-8 without two-byte letters (U+0080-U+07FF, as GBK "路" = C2 B7 reads), else GBK. */
	static String text(String once) {
		if (once == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < once.length(); i++) {
			char c = once.charAt(i);
			if (c == '%' && i + 2 < once.length()) {
				out.write(Integer.parseInt(once.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		byte[] bytes = out.toByteArray();
		try {
			String utf8 = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
			if (!utf8.matches("(?s).*[\\u0080-\\u07ff].*")) {
				return utf8;
			}
		} catch (CharacterCodingException e) {
			// not UTF-8
		}
		return new String(bytes, Charset.forName("GBK"));
	}

	static void reply(StubServer.Request req, JSONObject answer) throws IOException {
		String cb = req.param("cb");
		req.send("text/javascript", (cb == null || cb.isEmpty() ? "cb" : cb) + "(" + answer + ")", "UTF-8");
	}

	static JSONObject error(String id, String msg) throws JSONException {
		return new JSONObject().put("response", new JSONObject().put("Error", new JSONObject().put("id", id).put("msg", msg)));
	}

	static String cityKey(String city) {
		return city == null ? "" : city.replaceAll("市$", "").trim();
	}

	static double dist(double x1, double y1, double x2, double y2) {
		return Math.hypot(x1 - x2, y1 - y2);
	}

	static String shortName(Line l) {
		int p = l.name.indexOf('(');
		return p < 0 ? l.name : l.name.substring(0, p);
	}

	/** Same encoding as the project's PolylineEncoder.encodePoints(points, 0, false): deltas, zig-zag, 5-bit groups + 63. */
	static String encode(int[] xy) {
		StringBuilder sb = new StringBuilder();
		int px = 0, py = 0;
		for (int i = 0; i + 1 < xy.length; i += 2) {
			encodeNumber(sb, xy[i] - px);
			encodeNumber(sb, xy[i + 1] - py);
			px = xy[i];
			py = xy[i + 1];
		}
		return sb.toString();
	}

	private static void encodeNumber(StringBuilder sb, int d) {
		int e = d << 1;
		if (e < 0) {
			e = ~e;
		}
		while (e >= 0x20) {
			sb.append((char) ((e & 0x1f | 0x20) + 63));
			e >>= 5;
		}
		sb.append((char) (e + 63));
	}

	/** One level character per point, level 0 ('@') at both ends and 1 ('A') between. */
	static String levels(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 || i == n - 1 ? '@' : 'A');
		}
		return sb.toString();
	}

	static int[] stopPoints(Line l, int from, int to) {
		int step = from <= to ? 1 : -1, n = Math.abs(to - from) + 1;
		int[] xy = new int[n * 2];
		for (int k = 0; k < n; k++) {
			Stop s = l.stops.get(from - 1 + k * step);
			xy[k * 2] = s.x;
			xy[k * 2 + 1] = s.y;
		}
		return xy;
	}

	static double rideLength(Line l, int from, int to) {
		double d = 0;
		for (int k = Math.min(from, to); k < Math.max(from, to); k++) {
			Stop a = l.stops.get(k - 1), b = l.stops.get(k);
			d += dist(a.x, a.y, b.x, b.y);
		}
		return d;
	}

	/**
	 * Resolves a start or end as sent (type name, uid or coord) in a city: a list with one place when it is
	 * clear, several when a name matches several places, none when nothing matches.
	 */
	static List<Place> resolve(String type, String desc, String name, String city) {
		List<Place> found = new ArrayList<>();
		if ("coord".equalsIgnoreCase(type)) {
			String[] xy = desc.split(",");
			Place p = new Place();
			p.name = name.isEmpty() ? "地图上的点" : name;
			p.x = (int) Double.parseDouble(xy[0].trim());
			p.y = (int) Double.parseDouble(xy[1].trim());
			p.city = city;
			found.add(p);
			return found;
		}
		List<Place> exact = new ArrayList<>();
		for (Place p : PLACES) {
			if ("uid".equalsIgnoreCase(type)) {
				if (p.uid.equals(desc) || p.dataid.equals(desc)) {
					found.add(p);
					return found;
				}
			} else if (city.isEmpty() || cityKey(p.city).equals(cityKey(city))) {
				if (p.name.equals(desc)) {
					exact.add(p);
				} else if (!desc.isEmpty() && p.name.contains(desc)) {
					found.add(p);
				}
			}
		}
		if (!exact.isEmpty()) {
			found.clear();
			found.add(exact.get(0));
		}
		return found;
	}

	/** An interim item (the candidates for one end) as the MIDDLE answers carry it. */
	static JSONObject interimItem(String keyword, String city, List<Place> places) throws JSONException {
		JSONArray result = new JSONArray();
		for (Place p : places) {
			result.put(new JSONObject().put("uid", p.uid).put("dataid", p.dataid).put("name", p.name).put("phone", "")
					.put("address", p.address).put("city", p.city).put("subcategorytxt", p.category)
					.put("category", p.category).put("layerid", "").put("county", "").put("province", "")
					.put("poidesc", "").put("x", p.x).put("y", p.y));
		}
		return new JSONObject().put("id", "").put("term", keyword).put("keyword", keyword).put("cityname", city)
				.put("curresult", places.size()).put("resultcount", places.size()).put("curpage", 1).put("pagecount", 1)
				.put("result", result);
	}

	// ---- lines and stations

	private JSONObject busInfo(Map<String, String> v) throws JSONException {
		String kw = text(v.get("FeatureDesc")).replaceFirst(":ALL$", "");
		String city = text(v.get("City"));
		String[] order = v.getOrDefault("ResultOrder", "1,30").split(",");
		int page = Integer.parseInt(order[0].trim()), size = Integer.parseInt(order[1].trim());
		List<JSONObject> all = new ArrayList<>();
		for (Line l : LINES) {
			if (cityKey(l.city).equals(cityKey(city)) && !kw.isEmpty() && l.name.contains(kw)) {
				all.add(new JSONObject().put("caption", l.name).put("cpid", "1").put("dataid", l.id).put("clustering", "0")
						.put("subcategorytxt", l.type == 2 ? "地铁线路" : "公交线路").put("id", l.id));
			}
		}
		for (Place st : STATIONS.values()) {
			if (cityKey(st.city).equals(cityKey(city)) && !kw.isEmpty() && st.name.contains(kw)) {
				all.add(new JSONObject().put("caption", st.name).put("cpid", "2").put("dataid", st.uid).put("clustering", "1")
						.put("subcategorytxt", "公交车站").put("id", st.uid));
			}
		}
		if (all.isEmpty()) {
			JSONObject none = error("100", city + "," + kw);
			none.getJSONObject("response").put("areaname", city);
			return none;
		}
		JSONArray feature = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			feature.put(all.get(i));
		}
		return new JSONObject().put("response", new JSONObject().put("areaname", city).put("resultset", new JSONObject()
				.put("curresult", feature.length()).put("resultcount", all.size()).put("data", new JSONObject().put("feature", feature))));
	}

	private JSONObject station(String id) throws JSONException {
		for (Place st : STATIONS.values()) {
			if (st.uid.equals(id)) {
				JSONArray feature = new JSONArray();
				for (Stop s : st.stops) {
					feature.put(new JSONObject().put("caption", s.name + "(" + shortName(s.line) + ")").put("cpid", "3")
							.put("dataid", s.id()).put("id", s.id()).put("Points", new JSONObject().put("txt", s.x + "," + s.y)));
				}
				return new JSONObject().put("response", new JSONObject().put("data", new JSONObject().put("feature", feature)));
			}
		}
		return error("100", "," + id);
	}

	/** Line detail for a line id, or for the line of a stop id. */
	private JSONObject lineDetail(String id) throws JSONException {
		for (Line l : LINES) {
			for (Stop s : l.stops) {
				if (l.id.equals(id) || s.id().equals(id)) {
					JSONArray feature = new JSONArray();
					feature.put(new JSONObject().put("id", l.id).put("cpid", "1").put("dataid", l.id).put("caption", l.name)
							.put("Points", new JSONObject().put("txt", encode(stopPoints(l, 1, l.stops.size())))
									.put("levels", levels(l.stops.size()))));
					for (Stop t : l.stops) {
						feature.put(new JSONObject().put("caption", t.name).put("cpid", "3").put("dataid", t.id()).put("id", t.id())
								.put("Points", new JSONObject().put("txt", t.x + "," + t.y)).put("stoporder", String.valueOf(t.seq)));
					}
					JSONObject info = new JSONObject()
							.put("linelength", new JSONObject().put("value", String.format("%.1f公里", rideLength(l, 1, l.stops.size()) / 1000)))
							.put("starttime", new JSONObject().put("value", l.json.getString("start")))
							.put("endtime", new JSONObject().put("value", l.json.getString("end")))
							.put("isunitarycarfare", new JSONObject().put("value", l.json.getBoolean("unitary") ? "单一票制" : "分段计价").put("name", ""))
							.put("carfare", new JSONObject().put("value", l.fare + "元"));
					return new JSONObject().put("response", new JSONObject().put("resultset", new JSONObject().put("city", l.city)
							.put("busline", new JSONObject().put("data", new JSONObject().put("feature", feature)).put("DetailInfo", info))));
				}
			}
		}
		return error("100", "," + id);
	}

	/** Lines with a stop within walking distance of the point or place, nearest first. */
	private JSONObject aroundBus(StubServer.Request req) throws JSONException {
		double x, y;
		if (req.param("x") != null) {
			x = Double.parseDouble(req.param("x"));
			y = Double.parseDouble(req.param("y"));
		} else {
			String id = req.param("dataid");
			Place at = null;
			for (Place p : PLACES) {
				if (p.uid.equals(id) || p.dataid.equals(id) || p.dataid.endsWith("_" + id)) {
					at = p;
				}
			}
			if (at == null) {
				return new JSONObject().put("ErrorMessage", "no place " + id);
			}
			x = at.x;
			y = at.y;
		}
		List<Stop> nearest = new ArrayList<>();
		for (Line l : LINES) {
			Stop best = null;
			for (Stop s : l.stops) {
				if (dist(x, y, s.x, s.y) <= MAX_WALK && (best == null || dist(x, y, s.x, s.y) < dist(x, y, best.x, best.y))) {
					best = s;
				}
			}
			if (best != null) {
				nearest.add(best);
			}
		}
		nearest.sort(Comparator.comparingDouble(s -> dist(x, y, s.x, s.y)));
		StringBuilder pos = new StringBuilder(), names = new StringBuilder();
		for (Stop s : nearest) {
			pos.append(pos.length() > 0 ? ";" : "").append(s.x).append(',').append(s.y);
			names.append(names.length() > 0 ? "," : "").append(s.line.name);
		}
		return new JSONObject().put("busPosition", pos.toString()).put("busStation", names.toString());
	}

	// ---- transfer

	/** One way to go: legs of (line, from seq, to seq), with walks before each leg and at the end. */
	static class Plan {
		List<Stop[]> legs = new ArrayList<>();
		double walk, ride, minutes;
		int fare;
	}

	private static Plan plan(Place from, Place to, Stop... upDown) {
		Plan p = new Plan();
		double wx = from.x, wy = from.y;
		for (int i = 0; i < upDown.length; i += 2) {
			Stop up = upDown[i], down = upDown[i + 1];
			p.legs.add(new Stop[] {up, down});
			p.walk += dist(wx, wy, up.x, up.y);
			double r = rideLength(up.line, up.seq, down.seq);
			p.ride += r;
			p.minutes += 3 + r / (up.line.type == 2 ? 600 : 300);
			p.fare += up.line.fare;
			wx = down.x;
			wy = down.y;
		}
		p.walk += dist(wx, wy, to.x, to.y);
		p.minutes += p.walk / WALK_SPEED;
		return p;
	}

	/** Plans of up to three rides (two changes); a plan whose walking is as long as the direct way is left out. */
	private static void plans(Place from, Place to, List<Line> lines, int maxWalk, List<Stop> upDown, List<Plan> out) {
		Stop last = upDown.isEmpty() ? null : upDown.get(upDown.size() - 1);
		for (Line l : lines) {
			boolean used = false;
			for (Stop s : upDown) {
				used |= s.line == l;
			}
			for (Stop up : l.stops) {
				if (used || (last == null ? dist(from.x, from.y, up.x, up.y) > maxWalk : dist(last.x, last.y, up.x, up.y) > CHANGE_WALK)) {
					continue;
				}
				for (Stop down : l.stops) {
					if (down == up) {
						continue;
					}
					upDown.add(up);
					upDown.add(down);
					if (dist(to.x, to.y, down.x, down.y) <= maxWalk) {
						Plan p = plan(from, to, upDown.toArray(new Stop[0]));
						if (p.walk < dist(from.x, from.y, to.x, to.y)) {
							out.add(p);
						}
					}
					if (upDown.size() < 6) {
						plans(from, to, lines, maxWalk, upDown, out);
					}
					upDown.remove(upDown.size() - 1);
					upDown.remove(upDown.size() - 1);
				}
			}
		}
	}

	private JSONObject transfer(Map<String, String> v) throws JSONException {
		String city = text(v.get("City"));
		int tactic = Integer.parseInt(v.getOrDefault("Tatic", "8"));
		String st = v.get("FType1"), et = v.get("FType2");
		String sd = text(v.get("FDesc1")), ed = text(v.get("FDesc2"));
		List<Place> starts = resolve(st, sd, text(v.get("StartName")), city);
		List<Place> ends = resolve(et, ed, text(v.get("EndName")), city);
		JSONObject answer = new JSONObject().put("hidden_MapTool", "busex2.QueryBusTransfer");
		List<Line> lines = new ArrayList<>();
		for (Line l : LINES) {
			if (cityKey(l.city).equals(cityKey(city))) {
				lines.add(l);
			}
		}
		String err = lines.isEmpty() ? "205" : starts.isEmpty() ? "207" : ends.isEmpty() ? "208" : null;
		if (err == null && (starts.size() > 1 || ends.size() > 1)) {
			JSONArray rs = new JSONArray().put(interimItem(sd, city, starts)).put(interimItem(ed, city, ends));
			return answer.put("response", new JSONObject().put("type", "MIDDLE").put("recommends", new JSONObject().put("resultset", rs)));
		}
		Place from = err == null ? starts.get(0) : null, to = err == null ? ends.get(0) : null;
		int maxWalk = v.getOrDefault("MaxDist", "").matches("\\d+") ? Integer.parseInt(v.get("MaxDist")) : MAX_WALK;
		List<Plan> plans = new ArrayList<>();
		if (err == null) {
			plans(from, to, lines, maxWalk, new ArrayList<>(), plans);
		}
		if (err == null && plans.isEmpty()) {
			err = dist(from.x, from.y, to.x, to.y) < maxWalk ? "206" : nearStop(from, lines, maxWalk) ? nearStop(to, lines, maxWalk) ? "203" : "202" : "201";
		}
		if (err != null) {
			return answer.put("response", new JSONObject().put("Error", new JSONObject().put("id", err)));
		}
		Comparator<Plan> byTime = Comparator.comparingDouble(p -> p.minutes);
		plans.sort(tactic == 2 ? Comparator.<Plan>comparingInt(p -> p.legs.size()).thenComparing(byTime)
				: tactic == 4 ? Comparator.<Plan>comparingDouble(p -> Math.round(p.walk / 100)).thenComparing(byTime) : byTime);
		JSONArray group = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (Plan p : plans) {
			StringBuilder key = new StringBuilder();
			JSONArray line = new JSONArray();
			for (Stop[] leg : p.legs) {
				key.append(leg[0].line.id).append(' ');
				line.put(new JSONObject().put("dets", leg[0].line.id + "-" + leg[0].seq + "-" + leg[1].seq).put("linenames", leg[0].line.name));
			}
			if (seen.contains(key.toString()) || group.length() == 5) {
				continue;
			}
			seen.add(key.toString());
			Stop[] last = p.legs.get(p.legs.size() - 1);
			group.put(new JSONObject().put("time", (int) Math.round(p.minutes)).put("subtime", 0).put("nooftrans", p.legs.size() - 1)
					.put("walkdist", (int) Math.round(p.walk)).put("fare", p.fare)
					.put("toenddist", (int) Math.round(dist(last[1].x, last[1].y, to.x, to.y)))
					.put("dist", (int) Math.max(1, Math.round((p.ride + p.walk) / 1000))).put("line", line));
		}
		Plan best = plans.get(0);
		JSONObject routing = new JSONObject().put("st", from.name).put("et", to.name).put("starttype", st).put("endtype", et)
				.put("sx", from.x).put("sy", from.y).put("ex", to.x).put("ey", to.y).put("maxdist", maxWalk)
				.put("count", group.length()).put("tactic", tactic).put("swlimit", 0)
				.put("startstopuid", best.legs.get(0)[0].id()).put("endstopuid", best.legs.get(best.legs.size() - 1)[1].id())
				.put("city", city).put("startuid", from.uid).put("enduid", to.uid).put("group", group);
		return answer.put("response", new JSONObject().put("type", "FINAL").put("routing", routing));
	}

	private static boolean nearStop(Place p, List<Line> lines, int maxWalk) {
		for (Line l : lines) {
			for (Stop s : l.stops) {
				if (dist(p.x, p.y, s.x, s.y) <= maxWalk) {
					return true;
				}
			}
		}
		return false;
	}

	private static Stop stop(String lineId, int seq) {
		for (Line l : LINES) {
			if (l.id.equals(lineId)) {
				return l.stops.get(seq - 1);
			}
		}
		throw new IllegalArgumentException("no line " + lineId);
	}

	private JSONObject detail(Map<String, String> v) throws JSONException {
		String[] sxy = v.get("startxy").split(","), exy = v.get("endxy").split(",");
		Place from = new Place(), to = new Place();
		from.x = (int) Double.parseDouble(sxy[0]);
		from.y = (int) Double.parseDouble(sxy[1]);
		to.x = (int) Double.parseDouble(exy[0]);
		to.y = (int) Double.parseDouble(exy[1]);
		from.name = v.containsKey("startname") ? text(v.get("startname")) : "起点";
		to.name = v.containsKey("endname") ? text(v.get("endname")) : "终点";
		List<Stop> upDown = new ArrayList<>();
		for (String det : v.get("idlist").split(":")) {
			String[] d = det.split("-");
			upDown.add(stop(d[0], Integer.parseInt(d[1])));
			upDown.add(stop(d[0], Integer.parseInt(d[2])));
		}
		Plan p = plan(from, to, upDown.toArray(new Stop[0]));
		JSONArray info = new JSONArray();
		double wx = from.x, wy = from.y;
		for (Stop[] leg : p.legs) {
			Line l = leg[0].line;
			double ride = rideLength(l, leg[0].seq, leg[1].seq);
			int[] xy = stopPoints(l, leg[0].seq, leg[1].seq);
			String in = l.type == 2 ? leg[0].name + "站" : "", out = l.type == 2 ? leg[1].name + "站" : "";
			info.put(new JSONObject().put("linename", l.name).put("uniqueid", l.id).put("linetype", String.valueOf(l.type))
					.put("lineid", l.id).put("walkdist", String.valueOf(Math.round(dist(wx, wy, leg[0].x, leg[0].y))))
					.put("upname", leg[0].name).put("upx", String.valueOf(leg[0].x)).put("upy", String.valueOf(leg[0].y))
					.put("downname", leg[1].name).put("downx", String.valueOf(leg[1].x)).put("downy", String.valueOf(leg[1].y))
					.put("upfid", leg[0].id()).put("downfid", leg[1].id()).put("linefid", l.id)
					.put("passstopnum", String.valueOf(Math.abs(leg[1].seq - leg[0].seq) - 1))
					.put("startstopseq", String.valueOf(leg[0].seq)).put("endstopseq", String.valueOf(leg[1].seq))
					.put("time", String.valueOf(Math.round(3 + ride / (l.type == 2 ? 600 : 300)))).put("dist", String.valueOf(Math.round(ride)))
					.put("subwayin", in).put("subwayout", out)
					.put("subwayinxy", in.isEmpty() ? "" : leg[0].x + "," + leg[0].y).put("subwayoutxy", out.isEmpty() ? "" : leg[1].x + "," + leg[1].y)
					.put("points", new JSONObject().put("txt", encode(xy)).put("levels", levels(xy.length / 2))));
			wx = leg[1].x;
			wy = leg[1].y;
		}
		Stop first = p.legs.get(0)[0];
		JSONObject start = new JSONObject().put("walkdist", String.valueOf(Math.round(dist(from.x, from.y, first.x, first.y))))
				.put("x", String.valueOf(from.x)).put("y", String.valueOf(from.y)).put("name", from.name);
		JSONObject end = new JSONObject().put("walkdist", String.valueOf(Math.round(dist(wx, wy, to.x, to.y))))
				.put("x", String.valueOf(to.x)).put("y", String.valueOf(to.y)).put("name", to.name);
		return new JSONObject().put("hidden_MapTool", "busex2.BusQueryDetails").put("response", new JSONObject().put("start", start)
				.put("end", end).put("fare", String.valueOf(p.fare)).put("groupid", v.get("groupid")).put("transferinfo", info));
	}
}
