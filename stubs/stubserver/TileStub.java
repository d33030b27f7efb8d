/*
 * Stands in for the map tile servers (geo, satellite, satellite-road and traffic layers, TileSource) and the traffic
 * time script (TranficUpdater). A tile is drawn from its path: one plain colour per layer with the layer id, level and
 * tile numbers written on it, PNG or JPEG as the extension says.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileStub implements StubServer.Module {

	private static final Pattern TILE = Pattern.compile(
			"/(seamless1/0/174|seamless/0/180|seamless/0/179|ssjt3/lkt)/(\\d+)/(M?\\d+)/(M?\\d+)/(M?\\d+)_(M?\\d+)\\.(png|jpg)", Pattern.CASE_INSENSITIVE);
	private static final Pattern TRAFFIC_TIME = Pattern.compile("/ssjt3/js/(-?\\d+)/(-?\\d+)/(-?\\d+)/(-?\\d+)\\.js");

	static {
		System.setProperty("java.awt.headless", "true");
	}

	@Override
	public boolean handle(StubServer.Request req) throws IOException {
		Matcher m = TILE.matcher(req.path);
		if (m.matches()) {
			req.send(200, m.group(7).equalsIgnoreCase("jpg") ? "image/jpeg" : "image/png", tile(m));
			return true;
		}
		m = TRAFFIC_TIME.matcher(req.path);
		if (m.matches()) {
			String now = req.param("now");
			Date time = new Date(now != null && now.matches("\\d+") ? Long.parseLong(now) : System.currentTimeMillis());
			req.send("text/javascript", "var mapTime=\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time) + "\"; // " + m.group(1) + ","
					+ m.group(2) + "," + m.group(3) + "," + m.group(4) + "\n", "UTF-8");
			return true;
		}
		return false;
	}

	private static byte[] tile(Matcher m) throws IOException {
		String layer = m.group(1);
		int id = Integer.parseInt(m.group(2));
		boolean jpg = m.group(7).equalsIgnoreCase("jpg");
		String name;
		Color fill, ink;
		if (layer.startsWith("seamless1")) {
			name = "geo";
			fill = new Color(242, 239, 233);
			ink = new Color(90, 90, 90);
		} else if (layer.endsWith("180")) {
			name = "satellite";
			fill = new Color(46, 74, 52);
			ink = new Color(230, 230, 230);
		} else if (layer.endsWith("179")) {
			name = "satellite road";
			fill = new Color(255, 220, 0, 40);
			ink = new Color(255, 220, 0);
		} else {
			name = "traffic";
			fill = new Color(0, 170, 0, 40);
			ink = new Color(0, 120, 0);
		}
		BufferedImage img = new BufferedImage(256, 256, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, 256, 256);
		g.setColor(ink);
		g.setStroke(new BasicStroke(1));
		g.drawRect(0, 0, 255, 255);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		g.drawString(name + " " + id + "  level " + (id == 792 ? 18 : 728 - id), 8, 100);
		g.drawString("x " + m.group(5) + "  y " + m.group(6), 8, 124);
		g.drawString("folder " + m.group(3) + "/" + m.group(4), 8, 148);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, jpg ? "jpeg" : "png", out);
		return out.toByteArray();
	}
}
