/*
 * Stands in for the offline city-pack server (CityPackServiceImpl, host citypack.example): provinces, the cities of a
 * province, hot cities, search and version check from stubs/data/citypacks.txt and cities.txt, and the .smap files,
 * built here in the format described at the top of src/main/c/TileStorage.c with tiles for the city's area from
 * level 0 up, served with byte ranges (404 for a missing pack). -Dstub.citypack.raise=<file id or name>[,...] (or *)
 * raises those packs' version by one, so the upgrade job has something to find.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CityPackStub implements StubServer.Module {

	private static final String HOST = "citypack.example";
	private static final Pattern FILE = Pattern.compile("/+citypack/([a-z]+)-(v\\d+)\\.smap");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** Packs hold the levels from 0 up to the last one with at most this many tiles. */
	private static final int MAX_TILES_A_LEVEL = 36;
	private static final Map<String, byte[]> built = new ConcurrentHashMap<>();

	/** One line of citypacks.txt: name, first letter, and for a city its file id, base version and hot flag. */
	static class Entry {
		String name, firstLetter, id, version;
		boolean hot;
		StubData.Region region;
	}

	static final List<Entry> ENTRIES = new ArrayList<>();

	static {
		System.setProperty("java.awt.headless", "true");
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data"), "citypacks.txt"), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				Entry e = new Entry();
				e.name = f[0];
				e.firstLetter = f[1];
				if (f.length > 2) {
					e.id = f[2];
					e.version = f[3];
					e.hot = f[4].equals("1");
				}
				e.region = StubData.region(e.id == null ? "P" : "C", e.name);
				ENTRIES.add(e);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub data citypacks.txt", e);
		}
	}

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		if (!req.host.equals(HOST)) {
			return false;
		}
		Matcher m = FILE.matcher(req.path);
		if (m.matches()) {
			Entry e = city(m.group(1));
			String v = m.group(2);
			if (e == null || !(v.equals(e.version) || v.equals(version(e)))) {
				req.send(404, "text/plain", ("no pack " + req.path).getBytes(StandardCharsets.UTF_8));
			} else {
				sendRange(req, pack(e, v));
			}
			return true;
		}
		if (!req.path.endsWith("/citypackserver")) {
			return false;
		}
		Map<String, String> q = query(req);
		String method = String.valueOf(q.get("method"));
		List<Object> list = new ArrayList<>();
		for (Entry e : ENTRIES) {
			if (method.equals("p") && e.id == null) {
				list.add(StubData.obj("name", e.name, "firstLetter", e.firstLetter));
			} else if (e.id != null && (method.equals("h") && e.hot
					|| method.equals("l") && e.region.province.equals(q.get("ProvinceName"))
					|| method.equals("k") && matches(e, q.get("KeyWord"))
					|| method.equals("v") && e.name.equals(q.get("PackName")))) {
				list.add(describe(e));
			}
		}
		req.send("application/json", StubData.json(method.equals("v") ? list : StubData.obj("list", list)), "UTF-8");
		return true;
	}

	/** The query as the client's HttpGet escapes raw names: UTF-8 (the stub server reads GBK). */
	private static Map<String, String> query(StubServer.Request req) {
		Map<String, String> q = new HashMap<>();
		String all = req.exchange.getRequestURI().getQuery();
		for (String pair : all == null ? new String[0] : all.split("&")) {
			int eq = pair.indexOf('=');
			q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return q;
	}

	private static boolean matches(Entry e, String kw) {
		return kw != null && !kw.isEmpty() && (e.name.contains(kw) || e.id.contains(kw.toLowerCase()) || e.region.province.contains(kw));
	}

	private static Entry city(String idOrName) {
		for (Entry e : ENTRIES) {
			if (e.id != null && (e.id.equals(idOrName) || e.name.equals(idOrName))) {
				return e;
			}
		}
		return null;
	}

	/** The current .smap file of a city named by file id or name, or null. */
	public static byte[] pack(String idOrName) throws IOException {
		Entry e = city(idOrName);
		return e == null ? null : pack(e, version(e));
	}

	/** The version served now: the base one, or one higher when the stub setting names the pack. */
	static String version(Entry e) {
		String raise = System.getProperty("stub.citypack.raise", "");
		if (raise.equals("*") || Arrays.asList(raise.split(",")).contains(e.id) || Arrays.asList(raise.split(",")).contains(e.name)) {
			return "v" + (Integer.parseInt(e.version.substring(1)) + 1);
		}
		return e.version;
	}

	private static Map<String, Object> describe(Entry e) throws IOException {
		String v = version(e);
		byte[] pack = pack(e, v);
		ByteBuffer b = ByteBuffer.wrap(pack).order(ByteOrder.LITTLE_ENDIAN);
		int header = b.getInt(344);
		return StubData.obj("name", e.name, "firstLetter", e.firstLetter, "provinceName", e.region.province, "version", v,
				"size", pack.length - header, "url", "http://" + HOST + "/citypack/" + e.id + "-" + v + ".smap",
				"tileCount", b.getInt(356), "expectCenterX", e.region.x, "expectCenterY", e.region.y, "expectLayer", e.region.level);
	}

	private static void sendRange(StubServer.Request req, byte[] data) throws IOException {
		String range = req.exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			req.send(200, "application/octet-stream", data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		if (from > to) {
			req.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			req.send(416, "text/plain", new byte[0]);
			return;
		}
		req.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		req.send(206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
	}

	/** The .smap file of a city at a version (see TileStorage.c), built once. */
	static byte[] pack(Entry e, String version) throws IOException {
		byte[] data = built.get(e.id + version);
		if (data != null) {
			return data;
		}
		StubData.Region r = e.region;
		List<int[]> bounds = new ArrayList<>();
		int entries = 0;
		for (int level = 0; level <= 18; level++) {
			double w = 125 * Math.pow(2, 18 - level);
			int[] b = { (int) Math.floor((r.x - r.r) / w), (int) Math.floor((r.y + r.r) / w), (int) Math.floor((r.x + r.r) / w),
					(int) Math.floor((r.y - r.r) / w) };
			int n = (b[2] - b[0] + 1) * (b[1] - b[3] + 1);
			if (level > 0 && n > MAX_TILES_A_LEVEL) {
				break;
			}
			bounds.add(b);
			entries += n;
		}
		int header = 360 + 16 * bounds.size() + 12 * entries;
		ByteArrayOutputStream tiles = new ByteArrayOutputStream();
		ByteBuffer h = ByteBuffer.allocate(header).order(ByteOrder.LITTLE_ENDIAN);
		h.put("SMAP".getBytes(StandardCharsets.US_ASCII));
		h.put(Arrays.copyOf(e.name.getBytes(StandardCharsets.UTF_8), 256));
		h.put(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 64));
		h.putInt(0).putInt(r.x).putInt(r.y).putInt(r.level).putInt(0).putInt(header).putInt(0).putInt(bounds.size()).putInt(entries);
		for (int[] b : bounds) {
			h.putInt(b[0]).putInt(b[1]).putInt(b[2]).putInt(b[3]);
		}
		for (int level = 0; level < bounds.size(); level++) {
			int[] b = bounds.get(level);
			for (int y = b[3]; y <= b[1]; y++) {
				for (int x = b[0]; x <= b[2]; x++) {
					byte[] tile = tile(e, version, level, x, y);
					h.putInt(header + tiles.size()).putInt(tile.length).putInt(1);
					tiles.write(tile);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(h.array());
		tiles.writeTo(out);
		data = out.toByteArray();
		built.put(e.id + version, data);
		return data;
	}

	private static byte[] tile(Entry e, String version, int level, int x, int y) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(236, 242, 228));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(60, 110, 60));
		g.drawRect(0, 0, 255, 255);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		g.drawString("city pack " + e.id + " " + version, 8, 100);
		g.drawString("level " + level + "  x " + x + "  y " + y, 8, 124);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
