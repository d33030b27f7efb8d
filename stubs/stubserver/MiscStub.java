/*
 * Stands in for the client log server (WebLogger), the feedback server (FeedBack), the app version check
 * (UpgradeCheck) and the APK downloads (UpgradeCheck, EdtionCheck). Log entries and feedback are kept in LOGS and
 * FEEDBACKS and printed. The offered version code is -Dstub.upgrade.versionCode (default 1, the app's own).
 */
package stubserver;

import static stubserver.StubData.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MiscStub implements StubServer.Module {

	public static final List<Map<String, String>> LOGS = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> FEEDBACKS = Collections.synchronizedList(new ArrayList<>());

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		if (req.path.endsWith("/clientlog/mobile")) {
			Map<String, String> entry = new LinkedHashMap<>();
			req.params.forEach((k, v) -> entry.put(StubServer.unescape(k), StubServer.unescape(v)));
			LOGS.add(entry);
			System.out.println("stub client log: " + entry);
			req.send("text/plain", "ok", "UTF-8");
		} else if (req.path.endsWith("/feedbackserver")) {
			FEEDBACKS.add(new LinkedHashMap<>(req.params));
			System.out.println("stub feedback: " + req.params);
			req.send("text/plain", "ok", "UTF-8");
		} else if (req.path.endsWith("/android_pad_version.json")) {
			int code = Integer.getInteger("stub.upgrade.versionCode", 1);
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date()), name = "1." + (code - 1);
			req.send("application/json", StubData.json(obj("versionCode", code, "versionName", name, "changeLog",
					List.of("版本 " + name, "发布日期 " + day), "updatetime", day, "size", apk("maps-pad-" + code + ".apk").length + "B", "more", "",
					"url", "http://version.example/ver/maps-pad-" + code + ".apk")), "UTF-8");
		} else if (req.path.endsWith(".apk")) {
			req.send(200, "application/vnd.android.package-archive", apk(req.path.substring(req.path.lastIndexOf('/') + 1)));
		} else {
			return false;
		}
		return true;
	}

	/** A small zip named after the file asked for, standing in for the package. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("stub.txt"));
			zip.write(("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}
}
