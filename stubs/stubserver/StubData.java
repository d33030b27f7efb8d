/*
 * The small data sets behind the stubs (stubs/data: cities.txt, places.txt, cells.txt; the folder can be moved with
 * -Dstub.data=DIR) and a minimal JSON writer for the answers. Positions are map (Mercator) metres.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubData {

	/** A province (kind P) or city (kind C) with a square area of half size r around x,y. */
	public static class Region {
		public String kind, name, province;
		public int x, y, level, r;

		public boolean holds(double px, double py) {
			return Math.abs(px - x) <= r && Math.abs(py - y) <= r;
		}
	}

	public static class Place {
		public String id, cpid, dataid, city, name, category, subcategory, address, phone;
		public int x, y, area;

		public String dataId() {
			return cpid + "_" + dataid;
		}

		public boolean matches(String kw) {
			return kw == null || kw.isEmpty() || name.contains(kw) || category.contains(kw) || subcategory.contains(kw);
		}
	}

	public static final List<Region> REGIONS = new ArrayList<>();
	public static final List<Place> PLACES = new ArrayList<>();
	/** Cell or wifi key (gsm:mcc:mnc:lac:cid, cdma:sid:nid:bsid, wifi:mac) to {x, y, range}. */
	public static final Map<String, int[]> CELLS = new LinkedHashMap<>();

	static {
		for (String[] f : read("cities.txt")) {
			Region c = new Region();
			c.kind = f[0];
			c.name = f[1];
			c.province = f[2];
			c.x = Integer.parseInt(f[3]);
			c.y = Integer.parseInt(f[4]);
			c.level = Integer.parseInt(f[5]);
			c.r = Integer.parseInt(f[6]);
			REGIONS.add(c);
		}
		for (String[] f : read("places.txt")) {
			Place p = new Place();
			p.id = f[0];
			p.cpid = f[1];
			p.dataid = f[2];
			p.city = f[3];
			p.name = f[4];
			p.category = f[5];
			p.subcategory = f[6];
			p.address = f[7];
			p.phone = f[8];
			p.x = Integer.parseInt(f[9]);
			p.y = Integer.parseInt(f[10]);
			p.area = f.length > 11 && !f[11].isEmpty() ? Integer.parseInt(f[11]) : 0;
			PLACES.add(p);
		}
		for (String[] f : read("cells.txt")) {
			CELLS.put(f[0].toLowerCase(), new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
		}
	}

	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data"), name), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub data " + name, e);
		}
		return rows;
	}

	/** The smallest region of the kind whose area holds the point, or null. */
	public static Region regionAt(String kind, double x, double y) {
		Region best = null;
		for (Region c : REGIONS) {
			if (c.kind.equals(kind) && c.holds(x, y) && (best == null || c.r < best.r)) {
				best = c;
			}
		}
		return best;
	}

	public static Region region(String kind, String name) {
		for (Region c : REGIONS) {
			if (c.kind.equals(kind) && c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	public static Place place(String id) {
		for (Place p : PLACES) {
			if (p.id.equals(id) || p.dataId().equals(id) || p.dataid.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** A JSON object from key, value pairs. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",");
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			for (Object o : (Collection<?>) v) {
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
