/*
 * Stands in for the network location server (DonkeyLocation). It decodes the form's key_mobile (libdes: DES/ECB of
 * the cells JSON, hex) and key (LbsManager packet, BlockCipher, hex), looks the GSM, CDMA and wifi cells up in
 * stubs/data/cells.txt and answers <location time range lon lat/> in map coordinates, or nothing for unknown cells.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves /location by pulling cell keys from two hex-encoded, encrypted form fields, each read in
 * its own try so that a field that fails to decode is only logged. Cells found in StubData.CELLS
 * are averaged with weight 1/range, so a cell with a smaller range pulls the point harder. The
 * answer's range is the largest matched range, and the body is empty when no cell is known.
 */
public class LocationStub implements StubServer.Module {

	/** DonkeyLocation's key; libdes uses its first 8 bytes. */
	private static final String DES_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	/** BlockCipher's cipher and key. */
	private static final String BLOCK_CIPHER = "AES/ECB/NoPadding";
	private static final byte[] BLOCK_KEY = new byte[16];

	private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		if (!req.path.equals("/location")) {
			return false;
		}
		Set<String> cells = new LinkedHashSet<>();
		try {
			cellsOfJson(new String(decrypt("DES/ECB/PKCS5Padding", new SecretKeySpec(desKey(), "DES"), req.param("key_mobile")), StandardCharsets.UTF_8), cells);
		} catch (Exception e) {
			System.out.println("stub location: key_mobile not read: " + e);
		}
		try {
			cellsOfPacket(decrypt(BLOCK_CIPHER, new SecretKeySpec(BLOCK_KEY, "AES"), req.param("key")), cells);
		} catch (Exception e) {
			System.out.println("stub location: key not read: " + e);
		}
		double x = 0, y = 0, weight = 0, range = 0;
		for (String cell : cells) {
			int[] p = StubData.CELLS.get(cell);
			if (p != null) {
				x += p[0] / (double) p[2];
				y += p[1] / (double) p[2];
				weight += 1.0 / p[2];
				range = Math.max(range, p[2]);
			}
		}
		System.out.println("stub location: cells " + cells);
		req.send("text/xml", weight == 0 ? "" : "<location time=\"" + System.currentTimeMillis() + "\" range=\"" + (int) range + "\" lon=\""
				+ Math.round(x / weight) + "\" lat=\"" + Math.round(y / weight) + "\"/>", "UTF-8");
		return true;
	}

	private static byte[] desKey() {
		byte[] k = new byte[8];
		byte[] b = DES_KEY.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(8, b.length));
		return k;
	}

	private static byte[] decrypt(String cipher, SecretKeySpec key, String hex) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher c = Cipher.getInstance(cipher);
		c.init(Cipher.DECRYPT_MODE, key);
		return c.doFinal(data);
	}

	/** PositionSourceGain's {"cells":{"mcc","mnc","gsmCell":{cid,lac},"neighboringCells":[{cid,lac}..]},"wifi":{..}}. */
	static void cellsOfJson(String json, Set<String> into) {
		Matcher mcc = Pattern.compile("\"mcc\":\"?(\\d+)").matcher(json), mnc = Pattern.compile("\"mnc\":\"?(\\d+)").matcher(json);
		if (!mcc.find() || !mnc.find()) {
			return;
		}
		for (Matcher m = OBJECT.matcher(json); m.find();) {
			Matcher cid = Pattern.compile("\"cid\":(-?\\d+)").matcher(m.group()), lac = Pattern.compile("\"lac\":(-?\\d+)").matcher(m.group());
			if (cid.find() && lac.find()) {
				into.add("gsm:" + Integer.parseInt(mcc.group(1)) + ":" + Integer.parseInt(mnc.group(1)) + ":" + lac.group(1) + ":" + cid.group(1));
			}
		}
	}

	/** LbsManager's packet: a 6-byte header, then GSM (01), CDMA (02) and wifi (03) tables; the timelines after them are not read. */
	static void cellsOfPacket(byte[] b, Set<String> into) {
		int i = 6;
		while (i + 1 < b.length && b[i] >= 1 && b[i] <= 3) {
			int tag = b[i], n = (b[i + 1] & 0xFF) + 1;
			i += 2;
			for (int k = 0; k < n; k++) {
				if (tag == 1) {
					int b0 = b[i] & 0xFF, b1 = b[i + 1] & 0xFF, b2 = b[i + 2] & 0xFF;
					into.add("gsm:" + (b0 << 2 | b1 >> 6) + ":" + ((b1 & 0x3F) << 4 | b2 >> 4) + ":" + int4(b, i + 3) + ":" + int4(b, i + 7));
					i += 11;
				} else if (tag == 2) {
					into.add("cdma:" + int4(b, i + 8) + ":" + int4(b, i + 4) + ":" + int4(b, i + 12));
					i += 16;
				} else {
					StringBuilder mac = new StringBuilder("wifi");
					for (int j = 0; j < 6; j++) {
						mac.append(String.format(":%02x", b[i + j] & 0xFF));
					}
					into.add(mac.toString());
					i += 7;
				}
			}
		}
	}

	private static int int4(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}
}
