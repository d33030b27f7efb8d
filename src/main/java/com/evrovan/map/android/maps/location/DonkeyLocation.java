/*
 * Turns location keys from the PepLocationManager library into positions. Keys arrive either
 * pushed through the LBSListener registered in the constructor or pulled by getLocation. Each key
 * is posted to DownHandler on the "DriveSearch" worker looper, whose requestLocation sends a form
 * POST of device and YxyDES-encrypted cell/wifi data to locationUrl and parses the XML reply. The
 * resulting LocationInfo, possibly null, goes to ListenerHandler on the main looper, which calls
 * the DonkeyListener. msg.what stays the same along the whole path: 0 marks a getLocation reply
 * and 1 a pushed change. startService and stopService bind and start the library service, guarded
 * by started and serviceBound.
 */
package com.evrovan.map.android.maps.location;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.location.gain.PositionSourceGain;
import com.evrovan.map.android.maps.location.jni.YxyDES;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.utils.android.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pep.com.location.LBSCriteria;
import pep.com.location.LBSListener;
import pep.com.location.PepLocationManager;

public class DonkeyLocation {

	private final String encryptKey = "ENCRYPTION_KEY_PLACEHOLDER";
	private final String locationUrl = "http://location-service.example/location";

	/**
	 * These values only configure the LBSCriteria built in the constructor; changeMode is not
	 * passed to it.
	 */
	private final int accuracy = 0;
	private final int changeMode = 1;
	private final int minNotifyInterval = 30;
	private final int maxNotifyInterval = 180;

	private Context context = null;
	private LBSListener locationListener = null;
	private boolean started = false;
	private LocationGain gpsLocationSource;
	private DonkeyListener donkeyListener = null;

	private PositionSourceGain positionSource;

	private int versionCode = 0;
	private String networkOperatorName = null;
	private String deviceId = null;
	public String uvId = null;
	public String product = null;
	private boolean serviceBound = false;
	private ServiceConnection serviceConnection = new DonkeyLocationConnection(this);

	public DonkeyLocation(LocationGain locationSource1) {
		gpsLocationSource = locationSource1;
		context = locationSource1.context;
		LBSCriteria criteria = new LBSCriteria();
		criteria.setAccuracy(accuracy);
		criteria.setMinNotifyInterval(minNotifyInterval);
		criteria.setMaxNotifyInterval(maxNotifyInterval);
		// Both handlers are created before the listener is registered, because a pushed key is
		// posted straight to downHandler.
		drawHandler = new ListenerHandler(Looper.getMainLooper());
		DownWorker gainWorker = DownWorker.getInstance("DriveSearch");
		downHandler = new DownHandler(gainWorker.getLooper(), drawHandler);

		locationListener = new LBSListener() {
			@Override
			public void onLocationChanged(String arg0) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = arg0;
				downHandler.sendMessage(msg);
			}

		};

		PepLocationManager.requestLocationUpdates(criteria, locationListener);
		
		positionSource = new PositionSourceGain();
	}

	/**
	 * started is set on the caller's thread, so repeated calls spawn at most one thread while
	 * running. The thread rechecks started under the object lock because stopService, synchronized
	 * on the same object, may have run meanwhile; in that case nothing is bound or started.
	 */
	public void startService() {
		if (!started) {
			started = true;
			Log.i("debug", "donkey startService");
			new Thread() {
				public void run() {
					Intent intent = new Intent(context, PepLocationManager.class);
					LBSObserver m = new LBSObserver();
					Bundle bundle = new Bundle();
					bundle.putSerializable("LBS_STATUS_KEY", m);
					intent.putExtras(bundle);
					synchronized (DonkeyLocation.this) {
						if (!started) {
							return;
						}
						// serviceBound prevents a second bind of the same connection across
						// start/stop cycles.
						if (!serviceBound) {
							context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
							serviceBound = true;
						}
						context.startService(intent);
					}
				}
			}.start();
		}
	}

	/**
	 * Unbinds only if a bind happened, then stops the service and clears started so a later
	 * startService binds again.
	 */
	public synchronized void stopService() {
		if (started) {
			Log.i("debug", "donkey stopService");
			Intent intent = new Intent(context, PepLocationManager.class);
			if (serviceBound) {
				context.unbindService(serviceConnection);
				serviceBound = false;
			}
			context.stopService(intent);
			started = false;
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * With a cached key the answer arrives later on the main thread through
	 * getDonkeyLocationReturn. With no key the listener gets null at once, on the caller's thread.
	 */
	public void getLocation() {

		String loca = PepLocationManager.getLastKnownLocationInfo();
		Log.i("debug", "donkey getLocation " + loca);
		if (loca != null) {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = loca;
			downHandler.sendMessage(msg);
		} else {
			if (donkeyListener != null) {
				donkeyListener.getDonkeyLocationReturn(null);
			}
		}
	}

	class ListenerHandler extends Handler {
		public ListenerHandler(Looper looper) {
			super(looper);
		}

		/**
		 * msg.obj is null when requestLocation failed, and the listener then receives null; what
		 * values other than 0 and 1 are ignored.
		 */
		public void handleMessage(Message msg) {
			LocationInfo info = (LocationInfo) msg.obj;
			switch (msg.what) {
			case 0:
				if (donkeyListener != null) {
					donkeyListener.getDonkeyLocationReturn(info);
				}
				break;
			case 1:
				if (donkeyListener != null) {
					donkeyListener.donkeyLocationChanged(info);
				}
				break;
			}
		}
	}

	public ListenerHandler drawHandler;
	public DownHandler downHandler;

	public class DownHandler extends Handler {
		private ListenerHandler target;

		public DownHandler(Looper looper, ListenerHandler handler) {
			super(looper);
			target = handler;
		}

		/**
		 * Runs the blocking HTTP request on the worker looper, off the main thread, and copies
		 * what so ListenerHandler picks the matching callback.
		 */
		public void handleMessage(Message msg) {
			Message smsg = Message.obtain();
			smsg.what = msg.what;
			LocationInfo info = requestLocation((String) msg.obj);
			smsg.obj = info;
			target.sendMessage(smsg);
		}
	}

	/**
	 * Returns null when the key is null, the network is down, the reply is empty, or anything in
	 * posting or parsing throws. The string built in sb is only logged. The request itself is a
	 * POST of the same fields, except that the encrypted data goes as key_mobile instead of
	 * cells_wifi.
	 */
	private LocationInfo requestLocation(String key) {
		LocationInfo locationInfo = null;
		if (key != null && gpsLocationSource.isNetworkConnected()) {

			StringBuffer sb = new StringBuffer(locationUrl);
			sb.append("?key=" + key);
			sb.append("&coordinate=mercator");
			sb.append("&device=" + getDeviceId());
			sb.append("&uvid=" + uvId);
			sb.append("&manufacturer=").append(Build.MANUFACTURER);
			sb.append("&platform=").append(Build.MODEL);
			sb.append("&product=" + product);
			sb.append("&type_lc=" + "b");
			sb.append("&change_type=" + "d");
			sb.append("&cells_wifi=" + YxyDES.encrypt(positionSource.gain(context), encryptKey));
			sb.append("&versioncode=" + getVersionCode());
			sb.append("&time=" + getCurrentTime());
			sb.append("&networkoperatorname=" + getNetworkOperatorName2());

			Log.i("donkey", "donkey url:" + sb.toString());

			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("key", key));
			postParams.add(new BasicNameValuePair("coordinate", "mercator"));
			postParams.add(new BasicNameValuePair("device", getDeviceId()));
			postParams.add(new BasicNameValuePair("uvid", uvId));
			postParams.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
			postParams.add(new BasicNameValuePair("platform", Build.MODEL));
			postParams.add(new BasicNameValuePair("product", product));
			postParams.add(new BasicNameValuePair("type_lc", "b"));
			postParams.add(new BasicNameValuePair("change_type", "d"));
			postParams.add(new BasicNameValuePair("key_mobile", ""
					+ YxyDES.encrypt(positionSource.gain(context), encryptKey)));
			postParams.add(new BasicNameValuePair("versioncode", "" + getVersionCode()));
			postParams.add(new BasicNameValuePair("time", getCurrentTime()));
			postParams.add(new BasicNameValuePair("networkoperatorname", getNetworkOperatorName2()));

			String result = null;
			try {
				// The form fields are URL-encoded using the GBK charset.
				result = HttpUtils.httpPost(locationUrl, new UrlEncodedFormEntity(postParams, "GBK"));

				Log.i("donkey", "donkey result:" + result);
				if (result != null && !result.equals("")) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					InputStream istSchemaXml = new ByteArrayInputStream(result.getBytes());
					DocumentBuilder db = factory.newDocumentBuilder();
					Document doc = db.parse(istSchemaXml);
					// Reads attributes of the document's first child node; a missing attribute
					// throws and yields null. For example, time="1000" range="50.5" lon="3.0"
					// lat="4.0" gives LocationInfo(Point(3.0f, 4.0f), 50.5f, 1000). lon and lat
					// are narrowed to float for Point.
					Node root = doc.getChildNodes().item(0);
					NamedNodeMap nnmapRoot = root.getAttributes();
					long getTime = Long.parseLong(nnmapRoot.getNamedItem("time").getNodeValue());
					float getRange = Float.parseFloat(nnmapRoot.getNamedItem("range").getNodeValue());
					double getLon = Double.parseDouble(nnmapRoot.getNamedItem("lon").getNodeValue());
					double getLat = Double.parseDouble(nnmapRoot.getNamedItem("lat").getNodeValue());
					Point pStart = new Point((float) getLon, (float) getLat);
					locationInfo = new LocationInfo(pStart, getRange, getTime);
				}

			} catch (Throwable e1) {
				Log.i("donkey", "donkey load:" + e1.toString());
				e1.printStackTrace();
			}
		}
		return locationInfo;
	}

	/**
	 * Caches the first id read; while the id stays null, the lookup is repeated on each call.
	 */
	private String getDeviceId() {
		if (deviceId == null) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				deviceId = manager.getDeviceId();
			}
		}
		return deviceId;
	}

	/**
	 * 0 means the value has not been read yet, so an app whose versionCode really is 0 queries the
	 * package manager every time.
	 */
	private int getVersionCode() {
		if (versionCode == 0) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	private String getNetworkOperatorName2() {
		if (networkOperatorName == null) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkOperatorName = manager.getNetworkOperatorName();
		}
		return networkOperatorName;
	}

	/**
	 * Local time in the default time zone, to whole seconds, in the yyyy-MM-dd HH:mm:ss pattern.
	 */
	private String getCurrentTime() {
		Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = sdf.format(today);
		return result;
	}

	/**
	 * Both callbacks run on the main looper and may receive null. donkeyLocationChanged answers
	 * pushed keys (what 1); getDonkeyLocationReturn answers getLocation (what 0).
	 */
	public interface DonkeyListener {
		public void donkeyLocationChanged(LocationInfo info);

		public void getDonkeyLocationReturn(LocationInfo info);
	}

	public void setDonkeyListener(DonkeyListener listener) {
		donkeyListener = listener;
	}

}
