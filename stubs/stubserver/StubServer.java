/*
 * Stand-in for every server the map code calls (tiles, traffic, city info, search, tips, bus, drive, location,
 * city packs, upgrade, feedback, client log). One HTTP server on 127.0.0.1:80; stubs/hosts maps the code's host
 * names here. Each module answers from the request and the small data files in stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** A part of the stub: answers the requests it knows and returns true, else false. */
	public interface Module {
		boolean handle(Request req) throws IOException;
	}

	public static class Request {
		public final HttpExchange exchange;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final byte[] body;

		Request(HttpExchange ex) throws IOException {
			exchange = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getRawPath();
			body = readAll(ex.getRequestBody());
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded")) {
				int cs = type.indexOf("charset=");
				String charset = cs < 0 ? ESCAPE_CHARSET : type.substring(cs + 8).trim();
				for (String pair : new String(body, "ISO-8859-1").split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
					}
				}
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		/** A parameter the client escaped twice (URLEscape.escapeTwice), decoded fully. */
		public String param2(String name) {
			return unescape(params.get(name));
		}

		/** hidden_Variant's K1==v1!!K2==v2 pairs, each value decoded a second time. */
		public Map<String, String> variant() {
			Map<String, String> v = new LinkedHashMap<>();
			String all = params.get("hidden_Variant");
			for (String part : all == null ? new String[0] : all.split("!!")) {
				int eq = part.indexOf("==");
				if (eq > 0) {
					v.put(part.substring(0, eq), unescape(part.substring(eq + 2)));
				}
			}
			return v;
		}

		public void send(int code, String contentType, byte[] data) throws IOException {
			if (contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", contentType);
			}
			exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
		}

		public void send(String contentType, String text, String charset) throws IOException {
			send(200, contentType + "; charset=" + charset, text.getBytes(Charset.forName(charset)));
		}
	}

	/** The charset of URLEscape and of the code's forms. */
	public static final String ESCAPE_CHARSET = "GBK";

	private static final Module[] MODULES = { new TileStub(), new CityPackStub(), new BusStub(), new DriveStub(), new SearchStub(), new LocationStub(), new MiscStub() };
	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", ex -> {
			try {
				Request req = new Request(ex);
				for (Module m : MODULES) {
					if (m.handle(req)) {
						return;
					}
				}
				req.send(404, "text/plain", ("no stub for " + req.host + req.path).getBytes("UTF-8"));
			} catch (Throwable e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	/** Stops the server, so requests fail as when the servers are down; start() brings it back. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void parseQuery(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, ESCAPE_CHARSET), URLDecoder.decode(v, ESCAPE_CHARSET));
		}
	}

	public static String unescape(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, ESCAPE_CHARSET);
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server by hand: java -cp target/test-classes stubserver.StubServer */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80");
		Thread.currentThread().join();
	}
}
