/*
 * Singleton that gathers cell, wifi and GPS readings from CellMonitor, WifiMonitor and GpsProvider
 * and turns them into an encrypted, hex-encoded location report. getInstance wires up the
 * monitors, and startPolling schedules LocationTimerTask every 30 seconds. checkAndNotify uses
 * LBSCriteria to decide whether to build a report and which notifier thread delivers it.
 * reportLocation snapshots the monitors, builds the packet, stores it with PepLocationManager and
 * then clears the monitors' collected data, so each report covers only readings gathered since the
 * previous one. Nearly all state is static and shared until release tears it down.
 */
package pep.com.location;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Pattern;

final class LbsManager {
	/**
	 * Created by the first getInstance and set back to null by release, so the next getInstance
	 * builds a new manager and fetches the monitors again.
	 */
	private static LbsManager instance;

	/**
	 * Set by startPolling; release cancels it and then nulls it.
	 */
	private static Timer pollTimer;

	private static LocationTimerTask pollTask;

	static CellMonitor cellScanner;

	static WifiMonitor wifiScanner;

	/**
	 * When null, no GPS readiness callbacks are sent. Notifier threads read this field only when
	 * they run, not when they are created.
	 */
	protected static GPSListener gpsListener;

	static GpsProvider gpsProvider;

	static LBSCriteria criteria;

	/**
	 * When null, checkAndNotify still builds and stores a report but delivers it to no one.
	 */
	static LBSListener listener;

	/**
	 * Starts true. While it is true, checkAndNotify skips the accuracy rules and sends a timeout
	 * report, which clears it.
	 */
	boolean initial = true;

	int state = 0;

	public static long lastUpdateTime;

	/**
	 * History lists fetched during buildPacket. Later sections of the same call write indexes into
	 * these lists, so they must be filled by the earlier sections first.
	 */
	private ArrayList cellRecords;

	private ArrayList cdmaRecords;

	private ArrayList accessPoints;

	private static int protocolVersion = 1;

	private static int packetType = 7;

	/**
	 * Written as 15 single bytes near the end of every packet. reportLocation replaces it only
	 * with an id of at least 15 characters, which keeps the fixed charAt(0..14) reads in range.
	 */
	private String deviceId = "000000000000000";

	private static String versionTag = "ver:Lv1.3.0build:20110610";

	/**
	 * Appended after CellMonitor.configSource in the string that follows marker 5 at the end of
	 * the packet.
	 */
	private static String modelTag = ":model:" + android.os.Build.MODEL;

	/**
	 * buildPacket pads its input to a multiple of 16 bytes before handing it to this cipher.
	 */
	private BlockCipher cipher;

	static {
		StringBuffer strBuffer = new StringBuffer("");
		strBuffer.append(Environment.getExternalStorageDirectory());
		strBuffer.append("/kai_Lbs_Log.txt");

	}

	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private LbsManager() {
		this.cipher = new BlockCipher();
		this.packetCounter = 0;
	}

	/**
	 * The first call creates the manager, fetches the three monitor singletons and starts cell
	 * listening, which release stops by passing 0. Later calls return the same instance and ignore
	 * the context.
	 */
	protected static LbsManager getInstance(Context paramContext) {
		if (instance == null) {
			instance = new LbsManager();

			cellScanner = CellMonitor.getInstance(paramContext);
			wifiScanner = WifiMonitor.getInstance(paramContext);
			cellScanner.startListening(16);
			gpsProvider = GpsProvider.getInstance(paramContext);
		}

		return instance;
	}

	protected static void setGpsListener(GPSListener paramGPSListener) {
		gpsListener = paramGPSListener;
	}

	/**
	 * Both values are read only at notify time, so they can be swapped while polling runs.
	 */
	protected static void setListeners(LBSCriteria paramLBSCriteria,
			LBSListener paramLBSListener) {
		criteria = paramLBSCriteria;
		listener = paramLBSListener;
	}

	// Always clears the flag; the passed value is ignored.
	static void clearInitial(LbsManager manager, boolean flag) {
		manager.initial = false;
	}

	/**
	 * Returns false and does nothing when getInstance has not yet created the GPS provider.
	 * Otherwise it requests updates and returns true.
	 */
	protected static boolean startGps() {
		boolean bool = true;
		if (gpsProvider == null) {
			bool = false;
		}
		if (gpsProvider != null) {
			gpsProvider.requestUpdates();
		}
		return bool;
	}

	protected static void stopGps() {
		if (gpsProvider != null)
			GpsProvider.stopUpdates();
	}

	/**
	 * Sends nothing unless both a GPS listener and a provider exist. An enabled provider then
	 * reports whether a fix is held, and a disabled one reports not ready.
	 */
	static void notifyGpsStatus(LbsManager manager) {
		if (gpsListener != null && gpsProvider != null) {
			if (gpsProvider.isEnabled())
				new GpsStatusNotifier(manager).start();
			else
				new GpsDisabledNotifier(manager).start();
		}
	}

	// Reports the location to the listener when the criteria's accuracy and interval are met.
	static void checkAndNotify(LbsManager manager, int interval) {
		// Without a listener, a report is still built and stored as the last location, and the
		// monitors are cleared. With a listener but no criteria, nothing happens and the readings
		// keep accumulating.
		if (listener == null) {
			manager.reportLocation();
		} else if (criteria != null) {
			// The first call, or any interval above the maximum, falls to the timeout branch. For
			// example, with a maximum of 60, an interval of 90 always reports. Inside the window,
			// a report is built only when an accuracy branch below matches; otherwise the monitors
			// are left uncleared.
			if (interval <= criteria.getMaxNotifyInterval() && !manager.initial) {
				// Accuracy 0 accepts a cell phase or wifi change type of 0, 1 or 2, accuracy 1
				// accepts 1 or 2, and accuracy 2 accepts only 2. For example, with minimum 10,
				// accuracy 1, interval 20 and cell phase 1, a coarse report is sent.
				if (criteria.getAccuracy() == 0) {
					if (interval >= criteria.getMinNotifyInterval()
							&& (cellScanner.getPhase() == 0 || cellScanner.getPhase() == 1 || cellScanner.getPhase() == 2
									|| wifiScanner.getChangeType() == 0 || wifiScanner.getChangeType() == 1
									|| wifiScanner.getChangeType() == 2)) {
						String info = manager.reportLocation();
						new BestLocationNotifier(manager, info).start();
					}
				} else if (criteria.getAccuracy() == 1) {
					if (interval >= criteria.getMinNotifyInterval()
							&& (cellScanner.getPhase() == 1 || cellScanner.getPhase() == 2
									|| wifiScanner.getChangeType() == 1 || wifiScanner.getChangeType() == 2)) {
						String info = manager.reportLocation();
						new CoarseLocationNotifier(manager, info).start();
					}
				} else if (criteria.getAccuracy() == 2 && interval >= criteria.getMinNotifyInterval()
						&& (cellScanner.getPhase() == 2 || wifiScanner.getChangeType() == 2)) {
					String info = manager.reportLocation();
					new FineLocationNotifier(manager, info).start();
				}
			} else {
				// Clearing the flag here is what moves later calls into the accuracy rules above.
				manager.initial = false;
				String info = manager.reportLocation();
				new TimeoutLocationNotifier(manager, info).start();
			}
		}
	}

	// True when the wifi change entries no longer fit into a one-byte count.
	static boolean hasTooManyWifiChanges(LbsManager manager) {
		// Counts the change entries the same way buildPacket does. A batch counts once for added
		// networks, once for removed ones, and once when it has neither. For example, 130 batches
		// that each have both added and removed networks give 260, which exceeds 255 and returns
		// true.
		ArrayList batches = wifiScanner.getScanBatches();
		int count = 0;
		for (int index = 0; index < batches.size(); index++) {
			if (((WifiScanBatch) batches.get(index)).getAdded().size() > 0) {
				count++;
			}
			if (((WifiScanBatch) batches.get(index)).getRemoved().size() > 0) {
				count++;
			}
			if (((WifiScanBatch) batches.get(index)).getAdded().size() == 0
					&& ((WifiScanBatch) batches.get(index)).getRemoved().size() == 0) {
				count++;
			}
		}
		return count > 255;
	}

	/**
	 * Requires getInstance to have run, because cellScanner is used without a null check. The
	 * timer and task are cancelled before the singletons are dropped, so a running poll does not
	 * find them half released.
	 */
	protected static void release() {
		cellScanner.startListening(0);

		if (pollTask != null)
			pollTask.cancel();
		pollTask = null;
		if (pollTimer != null)
			pollTimer.cancel();
		pollTimer = null;

		CellMonitor.resetInstance();
		WifiMonitor.reset();
		GpsProvider.releaseInstance();
		instance = null;
	}

	/**
	 * Discards the collected wifi batches and resets the phase and change type to -1 without
	 * building or storing a report. The cell snapshots are kept.
	 */
	static void resetScanState(LbsManager manager) {
		manager.state = 1;
		wifiScanner.clearAll();
		if (cellScanner != null) {
			cellScanner.resetPhase(-1);
		}
		if (wifiScanner != null) {
			wifiScanner.resetChangeType(-1);
		}
	}

	/**
	 * Synchronized on the manager, as buildPacket is, so two report builds do not overlap. The
	 * monitors are cleared only after encoding, so everything fetched here goes into this packet
	 * and nothing gathered later is lost to the clearing.
	 */
	final synchronized String reportLocation() {
		ArrayList localArrayList1 = cellScanner.getGsmSnapshots();
		ArrayList localArrayList2 = cellScanner.getCdmaSnapshots();
		String str = CellMonitor.getDeviceId();
		// A null or shorter id leaves the previous one in place.
		if ((str != null) && (str.length() >= 15)) {
			this.deviceId = str;
		}

		ArrayList localArrayList3 = wifiScanner.getScanBatches();

		GpsFix localGpsFix = GpsProvider.getLastFix();
		// Only gpsListener is checked, so gpsProvider must already be set by getInstance. A
		// readiness notice goes out with every report.
		if (gpsListener != null)
			if (gpsProvider.isEnabled())
				new GpsReadyNotifier(this, localGpsFix).start();
			else
				new NoGpsReadyNotifier(this).start();
		String localObject = buildPacket(localArrayList2, localArrayList1,
				localArrayList3, localGpsFix);
		if (localObject != null)
			PepLocationManager.setLastLocationInfo(localObject);
		// Clearing snapshots, batches, phase and change type makes the next packet and the next
		// checkAndNotify decision depend only on new readings.
		this.state = 1;
		cellScanner.clearGsmSnapshots();
		cellScanner.clearCdmaSnapshots();
		wifiScanner.clearAll();
		if (cellScanner != null) {
			cellScanner.resetPhase(-1);
		}

		if (wifiScanner != null) {
			wifiScanner.resetChangeType(-1);
		}

		return localObject;
	}

	/**
	 * Builds and stores a report immediately, bypassing the criteria. The result reaches no
	 * listener.
	 */
	protected final void reportLocationNow() {
		reportLocation();
	}

	/**
	 * Cell step of a poll: cell readings arrive through CellMonitor's callbacks, so this step only
	 * tells a registered GPS listener the GPS status.
	 */
	final void processAndSendGsmLocation() {
		notifyGpsStatus(this);
	}

	/**
	 * Wifi step of a poll; interval is the seconds since the last report. Wifi changes that no
	 * longer fit the packet's one-byte count are dropped, then the criteria decide whether the
	 * listener gets a report.
	 */
	final void processAndSendWifiLocation(int interval) {
		// The overflow check runs before checkAndNotify, so a packet is never built with more wifi
		// change entries than its one-byte count can hold.
		if (hasTooManyWifiChanges(this)) {
			resetScanState(this);
		}
		checkAndNotify(this, interval);
	}

	/** Report built while no listener was registered, not yet delivered. */
	private String pendingInfo;

	/**
	 * Without a listener the report is still built and kept as the last location info and as
	 * pending data; the initial flag is cleared either way.
	 */
	final void fetchPendingLocationData(boolean initialFlag) {
		// Replaces any earlier pending report, so only the latest is kept.
		pendingInfo = reportLocation();
		clearInitial(this, initialFlag);
	}

	/**
	 * True when a listener has been registered since and pending data waits for it.
	 */
	final boolean checkEnableServer() {
		return listener != null && pendingInfo != null;
	}

	final void checkPendingDataAndSend() {
		// The pending report is taken and cleared before the listener check, so it is delivered at
		// most once. It is dropped if no listener is registered.
		String info = pendingInfo;
		pendingInfo = null;
		if (info != null && listener != null) {
			new BestLocationNotifier(this, info).start();
		}
	}

	protected final void startPolling() {
		pollTask = new LocationTimerTask(this);
		pollTimer = new Timer();
		// The first run is immediate, and later runs follow every 30 seconds on the Timer's own
		// thread.
		pollTimer.schedule(pollTask, 0L, 30000L);
	}

	/**
	 * Only its low 8 bits reach the header, so the written byte wraps to 0 after 255. It
	 * increments once per completed packet.
	 */
	private int packetCounter;

	// Builds the location report packet, encrypts it and returns it hex-encoded.
	private synchronized String buildPacket(ArrayList paramArrayList1,
			ArrayList paramArrayList2, ArrayList paramArrayList3,
			GpsFix paramGpsFix) {
		// Parameter 1 holds CDMA snapshots, parameter 2 GSM snapshots and parameter 3 wifi scan
		// batches, matching the call in reportLocation. The output is a flat byte stream: a
		// six-byte header followed by marker-led sections, most with a count byte.
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so writes without a byte
		// cast behave the same as those with one.
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

		// Header bytes: protocol version, counter, 0, packet type, 201, 0.
		localByteArrayOutputStream.write(protocolVersion);

		localByteArrayOutputStream.write((byte) this.packetCounter);

		localByteArrayOutputStream.write(0);

		localByteArrayOutputStream.write(packetType);

		localByteArrayOutputStream.write(201);

		localByteArrayOutputStream.write(0);

		int i2;
		int k;
		int i7;
		int i8;
		long l3;
		// Runs only when GSM snapshots exist. It writes the GSM history list rather than the
		// snapshots, and the history section later refers to its entries by index.
		if (paramArrayList2.size() > 0) {
			this.cellRecords = cellScanner.getGsmHistory();

			if (this.cellRecords != null) {
				localByteArrayOutputStream.write(1);

				// Counts are written as size minus one, so a list of 3 writes 2 and an empty list
				// writes 0xFF.
				i2 = this.cellRecords.size() - 1;
				l3 = i2;
				localByteArrayOutputStream.write((byte) l3);
				for (k = 0; k < this.cellRecords.size(); k++) {
					GsmCellRecord localObject = (GsmCellRecord) this.cellRecords
							.get(k);

					// MCC and MNC are packed into three bytes: MCC takes 10 bits, MNC the next 10,
					// and 4 zero bits follow. For example, MCC 310 and MNC 260 give 4D 90 40. Both
					// values must be decimal strings, or parseInt throws.
					int i9 = Integer.parseInt(localObject.getMcc());
					localByteArrayOutputStream.write((byte) (i9 >> 2));
					int i12 = Integer.parseInt(localObject.getMnc());
					localByteArrayOutputStream
							.write((byte) ((i9 << 6) ^ i12 >> 4));
					localByteArrayOutputStream.write((byte) (i12 << 4));

					// LAC and then CID follow as 4 big-endian bytes each.
					int i17 = Integer.parseInt(localObject.getLac());
					localByteArrayOutputStream.write(i17 >> 24);
					localByteArrayOutputStream.write((byte) (i17 >> 16));
					localByteArrayOutputStream.write((byte) (i17 >> 8));
					localByteArrayOutputStream.write((byte) i17);

					int i22 = Integer.parseInt(localObject.getCid());
					localByteArrayOutputStream.write(i22 >> 24);
					localByteArrayOutputStream.write((byte) (i22 >> 16));
					localByteArrayOutputStream.write((byte) (i22 >> 8));
					localByteArrayOutputStream.write((byte) i22);
				}
			}
		}

		// Runs only when CDMA snapshots exist. Each history record is written as four big-endian
		// ints: the parsed MCC, network id, system id and base station id.
		if (paramArrayList1.size() > 0) {
			localByteArrayOutputStream.write(2);

			this.cdmaRecords = cellScanner.getCdmaHistory();

			i2 = this.cdmaRecords.size() - 1;
			l3 = i2;
			localByteArrayOutputStream.write((byte) l3);
            for (k = 0; k < cdmaRecords.size(); k++) {
                CdmaCellRecord localObject = (CdmaCellRecord) this.cdmaRecords
                        .get(k);

				int i11 = Integer.parseInt(localObject.getMcc());
				localByteArrayOutputStream.write(i11 >> 24);
				localByteArrayOutputStream.write((byte) (i11 >> 16));
				localByteArrayOutputStream.write((byte) (i11 >> 8));
				localByteArrayOutputStream.write((byte) i11);

				i11 = localObject.getNetworkId();
				localByteArrayOutputStream.write(i11 >> 24);
				localByteArrayOutputStream.write((byte) (i11 >> 16));
				localByteArrayOutputStream.write((byte) (i11 >> 8));
				localByteArrayOutputStream.write((byte) i11);

				i11 = localObject.getSystemId();
				localByteArrayOutputStream.write(i11 >> 24);
				localByteArrayOutputStream.write((byte) (i11 >> 16));
				localByteArrayOutputStream.write((byte) (i11 >> 8));
				localByteArrayOutputStream.write((byte) i11);

				i11 = localObject.getBaseStationId();
				localByteArrayOutputStream.write(i11 >> 24);
				localByteArrayOutputStream.write((byte) (i11 >> 16));
				localByteArrayOutputStream.write((byte) (i11 >> 8));
				localByteArrayOutputStream.write((byte) i11);
			}

		}

		// Known wifi networks, each written as up to 6 MAC bytes and one SSID checksum byte. The
		// wifi sections below refer to networks by their index in this list.
		if (paramArrayList3.size() > 0) {
			localByteArrayOutputStream.write(3);

			this.accessPoints = wifiScanner.getKnownNetworks();

			i2 = this.accessPoints.size() - 1;
			l3 = i2;
			localByteArrayOutputStream.write((byte) l3);
            for (k = 0; k < this.accessPoints.size(); k++) {
                AccessPoint localObject = (AccessPoint) this.accessPoints
                        .get(k);

				i8 = 0;
				String str3 = localObject.getMac();
				String str4 = localObject.getSsid();

				// Each colon-separated part is read as a high hex digit and then the rest. For
				// example, "a4" becomes 0xA4. Parts beyond the sixth are ignored, and a MAC with
				// fewer parts writes fewer bytes.
				String[] arrayOfString = str3.split(":");

				while (i8 < 6 && i8 < arrayOfString.length) {
					String str6 = arrayOfString[i8];
					String str7 = str6.substring(0, 1);

					String str8 = str6.substring(1);

					int i16 = Integer.parseInt(str7, 16);
					int i15 = Integer.parseInt(str8, 16);
					localByteArrayOutputStream.write((byte) (i16 << 4 ^ i15));
					i8++;
				}

                // An empty SSID writes 0. Otherwise the character codes are summed modulo 256; for
                // example, "ab" gives 97 + 98 = 195.
                if ("".equals(str4)) {
                    localByteArrayOutputStream.write(0);
                } else {
                    char[] localObject2 = str4.toCharArray();
                    int i14 = 0;

                    for (i7 = 0; i7 < localObject2.length; i7++) {
                        int i13 = localObject2[i7];
                        i14 += i13;
                    }

                    localByteArrayOutputStream.write((byte) (i14 % 256));
                }
            }
        }

        // GSM history: for each snapshot, from the last element to the first, write the time gap,
        // then 2, then 0, then the snapshot's index in cellRecords.
        if ((paramArrayList2.size() > 0) && (this.cellRecords != null)) {
            localByteArrayOutputStream.write(4);

            i2 = paramArrayList2.size() - 1;
            l3 = i2;
            localByteArrayOutputStream.write((byte) l3);

            long l5 = 0L;
            for (i8 = 0; i8 < paramArrayList2.size(); i8++) {
                // The gap is in whole seconds between the previously written snapshot and this
                // one. Each full 255 seconds becomes the pair 255, 0. For example, 600 s writes
                // 255,0,255,0,90, and a zero or negative gap writes 0.
                if (i8 != 0) {
                    l5 = ((GsmCellRecord) paramArrayList2
                            .get(paramArrayList2.size() - i8)).getTime()
                            - ((GsmCellRecord) paramArrayList2
                            .get(paramArrayList2.size() - i8 - 1))
                            .getTime();
                    l5 /= 1000L;
                    while (l5 > 255L) {
                        localByteArrayOutputStream.write(255);
                        localByteArrayOutputStream.write(0);
                        l5 -= 255L;
                    }
                    if (l5 > 0L)
                        localByteArrayOutputStream.write((byte) (int) l5);
                    else
                        localByteArrayOutputStream.write(0);
                } else {
                    localByteArrayOutputStream.write(0);
                }
                localByteArrayOutputStream.write(2);

                localByteArrayOutputStream.write(0);

                String str5 = ((GsmCellRecord) paramArrayList2
                        .get(paramArrayList2.size() - i8 - 1)).getCid();

                String str6 = ((GsmCellRecord) paramArrayList2
                        .get(paramArrayList2.size() - i8 - 1)).getLac();

                for (int i10 = 0; i10 < this.cellRecords.size(); i10++) {
                    String localObject2 = ((GsmCellRecord) this.cellRecords
                            .get(i10)).getCid();
                    String str7 = ((GsmCellRecord) this.cellRecords.get(i10))
                            .getLac();

                    // Only the first history entry with the same CID and LAC is written. With no
                    // match, no index byte is written for this snapshot.
                    if ((str5.equals(localObject2)) && (str6.equals(str7))) {
                        localByteArrayOutputStream.write((byte) i10);

                        break;
                    }
                }
            }
        }

        // CDMA history uses the same gap encoding, followed by 6. For the first history record
        // with the same network, system and base station ids, it writes longitude, latitude, 0 and
        // that record's index. With no match, nothing follows the 6.
        if (paramArrayList1.size() > 0) {
            localByteArrayOutputStream.write(4);

            i2 = paramArrayList1.size() - 1;
            l3 = i2;
            localByteArrayOutputStream.write((byte) l3);
            for (k = 0; k < paramArrayList1.size(); k++) {
                if (k != 0) {
                    l3 = ((CdmaCellRecord)paramArrayList1.get(paramArrayList1.size() - k)).getTime() - ((CdmaCellRecord)paramArrayList1.get(paramArrayList1.size() - k - 1)).getTime();
                    l3 /= 1000L;
                    while (l3 > 255L) {
                        localByteArrayOutputStream.write(255);
                        localByteArrayOutputStream.write(0);
                        l3 -= 255L;
                    }
                    if (l3 > 0L)
                        localByteArrayOutputStream.write((byte)(int)l3);
                    else
                        localByteArrayOutputStream.write(0);
                } else {
                    localByteArrayOutputStream.write(0);
                }
                localByteArrayOutputStream.write(6);

                i7 = ((CdmaCellRecord)paramArrayList1.get(paramArrayList1.size() - k - 1)).getNetworkId();

                i8 = ((CdmaCellRecord)paramArrayList1.get(paramArrayList1.size() - k - 1)).getSystemId();

                int i19 = ((CdmaCellRecord)paramArrayList1.get(paramArrayList1.size() - k - 1)).getBaseStationId();

                for (int i18 = 0; i18 < this.cdmaRecords.size(); i18++) {
                    int i21 = ((CdmaCellRecord)this.cdmaRecords.get(i18)).getNetworkId();

                    int i20 = ((CdmaCellRecord)this.cdmaRecords.get(i18)).getSystemId();

                    int i23 = ((CdmaCellRecord)this.cdmaRecords.get(i18)).getBaseStationId();

                    if ((i21 != i7) || (i20 != i8) || (i23 != i19))
                        continue;
                    int i22 = ((CdmaCellRecord)this.cdmaRecords.get(i18)).getLongitude();
                    localByteArrayOutputStream.write(i22 >> 24);
                    localByteArrayOutputStream.write((byte)(i22 >> 16));
                    localByteArrayOutputStream.write((byte)(i22 >> 8));
                    localByteArrayOutputStream.write((byte)i22);

                    i22 = ((CdmaCellRecord)this.cdmaRecords.get(i18)).getLatitude();
                    localByteArrayOutputStream.write(i22 >> 24);
                    localByteArrayOutputStream.write((byte)(i22 >> 16));
                    localByteArrayOutputStream.write((byte)(i22 >> 8));
                    localByteArrayOutputStream.write((byte)i22);

                    localByteArrayOutputStream.write(0);

                    localByteArrayOutputStream.write((byte)i18);
                    break;
                }
            }

        }

        if (paramArrayList3.size() > 0) {
            // Counts entries exactly as hasTooManyWifiChanges does, then writes the count minus
            // one. Callers drop batches above 255 entries before this runs.
            int i1 = 0;
            for (int i4 = 0; i4 < paramArrayList3.size(); i4++) {
                if (((WifiScanBatch)paramArrayList3.get(i4)).getAdded().size() > 0) {
                    i1++;
                }
                if (((WifiScanBatch)paramArrayList3.get(i4)).getRemoved().size() > 0) {
                    i1++;
                }
                if ((((WifiScanBatch)paramArrayList3.get(i4)).getAdded().size() != 0) ||
                        (((WifiScanBatch)paramArrayList3.get(i4)).getRemoved().size() != 0)) continue;
                i1++;
            }

            localByteArrayOutputStream.write(4);

            i1 -= 1;

            long l2 = i1;
            localByteArrayOutputStream.write((byte)l2);

            // Batches are visited from the last to the first. The first entry gets a gap byte of 0
            // and every later entry a fixed 30.
            for (i2 = 0; i2 < paramArrayList3.size(); i2++) {
                if (i2 == 0) {
                    localByteArrayOutputStream.write(0);
                } else
                    localByteArrayOutputStream.write(30);

                // The last batch writes 4, its full result count, and for each network its quality
                // byte followed by its known-network index.
                if (i2 == 0) {
                    ArrayList localArrayList3 = ((WifiScanBatch)paramArrayList3.get(paramArrayList3.size() - 1 - i2)).getResults();

                    if (localArrayList3.size() > 0) {
                        localByteArrayOutputStream.write(4);

                        int i3 = localArrayList3.size();
                        localByteArrayOutputStream.write(i3);

                        for (int i4 = 0; i4 < localArrayList3.size(); i4++) {
                            AccessPoint localAccessPoint = (AccessPoint)localArrayList3.get(i4);
                            k = localAccessPoint.getQuality();
                            int i6 = localAccessPoint.getSignalStrength();
                            String str1 = localAccessPoint.getMac();
                            // Bit 7 is added only when the signal strength is 1. For example,
                            // quality 40 becomes 168, and any other strength writes the raw
                            // quality.
                            if (i6 == 1)
                                localByteArrayOutputStream.write((byte)(k ^ i6 << 7));
                            else {
                                localByteArrayOutputStream.write((byte)k);
                            }

                            // Writes the index of every known network with this MAC, so a MAC
                            // listed twice yields two bytes and an unknown MAC yields none.
                            for (i8 = 0; i8 < this.accessPoints.size(); i8++) {
                                if (!str1.equals(((AccessPoint)this.accessPoints.get(i8)).getMac())) {
                                    continue;
                                }
                                localByteArrayOutputStream.write(i8);
                            }
                        }
                    }
                } else if (i2 == paramArrayList3.size() - 1) {
                    // Reached only when there are at least two batches. It compares the results of
                    // batch 0 and batch 1 by MAC. Networks found only in batch 0 go under 4 with
                    // their quality, and networks found only in batch 1 go under 5 as indexes.
                    ArrayList localArrayList3 = ((WifiScanBatch)paramArrayList3.get(paramArrayList3.size() - 1 - i2)).getResults();

                    ArrayList localArrayList4 = ((WifiScanBatch)paramArrayList3.get(paramArrayList3.size() - i2)).getResults();

                    i7 = 0;
                    ArrayList localArrayList5 = new ArrayList();
                    ArrayList localArrayList6 = new ArrayList();

                    for (i8 = 0; i8 < localArrayList3.size(); i8++) {
                        int i11 = 0;
                        for (int i15 = 0; i15 < localArrayList4.size(); i15++) {
                            if (!((AccessPoint)localArrayList3.get(i8)).getMac().equals(((AccessPoint)localArrayList4.get(i15)).getMac()))
                            {
                                continue;
                            }
                            i11 = 1;

                            break;
                        }

                        if (i11 != 0)
                            continue;
                        localArrayList5.add((AccessPoint)localArrayList3.get(i8));
                    }

                    for (i8 = 0; i8 < localArrayList4.size(); i8++) {
                        int i11 = 0;
                        for (int i15 = 0; i15 < localArrayList3.size(); i15++) {
                            if (!((AccessPoint)localArrayList4.get(i8)).getMac().equals(((AccessPoint)localArrayList3.get(i15)).getMac()))
                            {
                                continue;
                            }
                            i11 = 1;

                            break;
                        }

                        if (i11 != 0)
                            continue;
                        localArrayList6.add((AccessPoint)localArrayList4.get(i8));
                    }

                    if (localArrayList5.size() > 0) {
                        i7 = 1;

                        localByteArrayOutputStream.write(4);

                        int i11 = localArrayList5.size();
                        localByteArrayOutputStream.write(i11);

                        for (i8 = 0; i8 < localArrayList5.size(); i8++) {
                            AccessPoint localAccessPoint = (AccessPoint)localArrayList5.get(i8);
                            int i13 = localAccessPoint.getQuality();
                            int i15 = localAccessPoint.getSignalStrength();
                            String str2 = localAccessPoint.getMac();
                            if (i15 == 1)
                                localByteArrayOutputStream.write((byte)(i13 ^ i15 << 7));
                            else {
                                localByteArrayOutputStream.write((byte)i13);
                            }

                            for (int i17 = 0; i17 < this.accessPoints.size(); i17++) {
                                if (!str2.equals(((AccessPoint)this.accessPoints.get(i17)).getMac()))
                                    continue;
                                localByteArrayOutputStream.write(i17);
                            }
                        }

                    }

                    if (localArrayList6.size() > 0) {
                        // When both groups are written, a 0 byte separates the 4 group from the 5
                        // group.
                        if (i7 != 0)
                            localByteArrayOutputStream.write(0);
                        localByteArrayOutputStream.write(5);

                        k = localArrayList6.size();
                        localByteArrayOutputStream.write(k);

                        for (i8 = 0; i8 < localArrayList6.size(); i8++) {
                            String localObject1 = ((AccessPoint)localArrayList6.get(i8)).getMac();

                            for (int i14 = 0; i14 < this.accessPoints.size(); i14++) {
                                if (!localObject1.equals(((AccessPoint)this.accessPoints.get(i14)).getMac())) {
                                    continue;
                                }
                                localByteArrayOutputStream.write(i14);
                            }
                        }

                    }

                    // Identical results still write 4 with a count of 0.
                    if ((localArrayList5.size() == 0) && (localArrayList6.size() == 0)) {
                        localByteArrayOutputStream.write(4);
                        localByteArrayOutputStream.write(0);
                    }
                } else {
                    // Middle batches use the removed and added lists of the batch at index size
                    // minus i2, written under 4 with quality and under 5 as indexes respectively.
                    int i11 = 0;
                    ArrayList localArrayList3 = ((WifiScanBatch)paramArrayList3.get(paramArrayList3.size() - i2)).getRemoved();
                    if (localArrayList3.size() > 0) {
                        i11 = 1;
                        localByteArrayOutputStream.write(4);

                        k = localArrayList3.size();
                        localByteArrayOutputStream.write(k);

                        for (int i4 = 0; i4 < localArrayList3.size(); i4++) {
                            AccessPoint localAccessPoint = (AccessPoint)localArrayList3.get(i4);
                            k = localAccessPoint.getQuality();
                            int i6 = localAccessPoint.getSignalStrength();
                            String str1 = localAccessPoint.getMac();
                            if (i6 == 1)
                                localByteArrayOutputStream.write((byte)(k ^ i6 << 7));
                            else {
                                localByteArrayOutputStream.write((byte)k);
                            }

                            for (i8 = 0; i8 < this.accessPoints.size(); i8++) {
                                if (!str1.equals(((AccessPoint)this.accessPoints.get(i8)).getMac())) {
                                    continue;
                                }
                                localByteArrayOutputStream.write(i8);
                            }
                        }
                    }

                    ArrayList localArrayList1 = ((WifiScanBatch)paramArrayList3.get(paramArrayList3.size() - i2)).getAdded();
                    if (localArrayList1.size() > 0) {
                        if (i11 != 0)
                            localByteArrayOutputStream.write(0);
                        localByteArrayOutputStream.write(5);

                        k = localArrayList1.size();
                        localByteArrayOutputStream.write(k);

                        for (i8 = 0; i8 < localArrayList1.size(); i8++) {
                            String localObject1 = ((AccessPoint)localArrayList1.get(i8)).getMac();

                            for (int i10 = 0; i10 < this.accessPoints.size(); i10++) {
                                if (!localObject1.equals(((AccessPoint)this.accessPoints.get(i10)).getMac())) continue;
                                localByteArrayOutputStream.write(i10);
                            }

                        }

                    }

                    if ((localArrayList3.size() == 0) && (localArrayList1.size() == 0)) {
                        localByteArrayOutputStream.write(4);
                        localByteArrayOutputStream.write(0);
                    }
                }
            }
        }

        // GPS section: 4, 0, then the age of the fix in seconds using the 255,0 split. The
        // remainder is written only when it exceeds 60. For example, an age of 300 s writes
        // 255,0,0 because 45 is not above 60.
        if (paramGpsFix != null) {
            localByteArrayOutputStream.write(4);

            localByteArrayOutputStream.write(0);

            long l4 = paramGpsFix.getTime();
            long l1 = System.currentTimeMillis();
            l3 = (l1 - l4) / 1000L;
            while (l3 > 255L) {
                localByteArrayOutputStream.write(255);
                localByteArrayOutputStream.write(0);
                l3 -= 255L;
            }
            if (l3 > 60L)
                localByteArrayOutputStream.write((byte)(int)l3);
            else
                localByteArrayOutputStream.write(0);

            localByteArrayOutputStream.write(1);

            localByteArrayOutputStream.write(0);

            // Degrees times one million, truncated toward zero by intValue. For example, 12.5
            // becomes 12500000, written as 4 big-endian bytes with longitude first.
            Integer localInteger = new Double(paramGpsFix.getLongitude() * 1000000.0D).intValue();
            int i22 = new Double(paramGpsFix.getLatitude() * 1000000.0D).intValue();

            localByteArrayOutputStream.write(localInteger >> 24);
            localByteArrayOutputStream.write((byte)(localInteger >> 16));
            localByteArrayOutputStream.write((byte)(localInteger >> 8));
            localByteArrayOutputStream.write((byte)localInteger.intValue());

            localByteArrayOutputStream.write(i22 >> 24);
            localByteArrayOutputStream.write((byte)(i22 >> 16));
            localByteArrayOutputStream.write((byte)(i22 >> 8));
            localByteArrayOutputStream.write((byte)i22);
        }

        // Device MAC section: marker 5, then a lone 3 when no usable MAC exists, or 4, 1, 6
        // followed by six bytes.
        localByteArrayOutputStream.write(5);
        if (("".equals(WifiMonitor.macAddress)) ||
                (WifiMonitor.macAddress == null)) {
            localByteArrayOutputStream.write(3);
        } else {
            String localObject = WifiMonitor.macAddress.trim();
            // The pattern allows any single separator character after each hex pair. The separator
            // taken from position 2 is escaped and used to split. For example, "a4-5e-60-11-22-33"
            // gives six parts, while mixed separators give fewer and fall back to writing 3.
            boolean bool = Pattern.matches("([0-9a-fA-F]{2}.){5}[0-9a-fA-F]{2}", localObject);
            if (!bool) {
                localByteArrayOutputStream.write(3);
            } else {
                String str = localObject.substring(2, 3);
                String[] localObject2 = localObject.split("\\" + str);
                if (localObject2.length != 6)
                    localByteArrayOutputStream.write(3);
                else {
                    localByteArrayOutputStream.write(4);
                    localByteArrayOutputStream.write(1);
                    localByteArrayOutputStream.write(6);

                    for (int i5 = 0; i5 < localObject2.length; i5++) {
                        Integer localInteger = Integer.valueOf(Integer.parseInt(localObject2[i5].substring(0, 1), 16) << 4);

                        localByteArrayOutputStream.write((byte)(localInteger.intValue() ^ Integer.parseInt(localObject2[i5].substring(1), 16)));
                    }
                }
            }

        }

        // Device id: 2, 15, then the low 8 bits of each of the 15 characters.
        localByteArrayOutputStream.write(2);
        localByteArrayOutputStream.write(15);
        localByteArrayOutputStream.write(this.deviceId.charAt(0));
        localByteArrayOutputStream.write(this.deviceId.charAt(1));
        localByteArrayOutputStream.write(this.deviceId.charAt(2));
        localByteArrayOutputStream.write(this.deviceId.charAt(3));
        localByteArrayOutputStream.write(this.deviceId.charAt(4));
        localByteArrayOutputStream.write(this.deviceId.charAt(5));
        localByteArrayOutputStream.write(this.deviceId.charAt(6));
        localByteArrayOutputStream.write(this.deviceId.charAt(7));
        localByteArrayOutputStream.write(this.deviceId.charAt(8));
        localByteArrayOutputStream.write(this.deviceId.charAt(9));
        localByteArrayOutputStream.write(this.deviceId.charAt(10));
        localByteArrayOutputStream.write(this.deviceId.charAt(11));
        localByteArrayOutputStream.write(this.deviceId.charAt(12));
        localByteArrayOutputStream.write(this.deviceId.charAt(13));
        localByteArrayOutputStream.write(this.deviceId.charAt(14));
        localByteArrayOutputStream.write(4);

        // Each tag string is written as a one-byte length followed by its bytes in the platform
        // default charset.
        byte[] arrayOfByte1 = versionTag.getBytes();
        localByteArrayOutputStream.write(arrayOfByte1.length);
        localByteArrayOutputStream.write(arrayOfByte1, 0, arrayOfByte1.length);

        localByteArrayOutputStream.write(5);
        // The string is CellMonitor.configSource followed by modelTag.
        byte[] arrayOfByte2 = new StringBuilder(String.valueOf(CellMonitor.configSource)).append(modelTag).toString().getBytes();
        localByteArrayOutputStream.write(arrayOfByte2.length);
        localByteArrayOutputStream.write(arrayOfByte2, 0, arrayOfByte2.length);

        localByteArrayOutputStream.write(23);
        byte[] arrayOfByte3 = "LBS32".getBytes();
        localByteArrayOutputStream.write(arrayOfByte3.length);
        localByteArrayOutputStream.write(arrayOfByte3, 0, arrayOfByte3.length);

        byte[] arrayOfByte4 = localByteArrayOutputStream.toByteArray();
        int i1 = arrayOfByte4.length;
        byte[] arrayOfByte5;
        byte[] arrayOfByte6;
        // The cipher input is zero-padded to a multiple of 16. For example, 70 bytes gain 10 zero
        // bytes to reach 80, and the output buffer has the same padded length.
        if (i1 % 16 == 0) {
            arrayOfByte5 = new byte[i1];
            arrayOfByte6 = arrayOfByte4;
            this.cipher.encrypt(arrayOfByte6, arrayOfByte5);
        } else {
            i2 = 16 - i1 % 16;
            arrayOfByte6 = new byte[i1 + i2];
            System.arraycopy(arrayOfByte4, 0, arrayOfByte6, 0, arrayOfByte4.length);
            arrayOfByte5 = new byte[arrayOfByte6.length];

            this.cipher.encrypt(arrayOfByte6, arrayOfByte5);
        }

        StringBuffer localStringBuffer = new StringBuffer("");
        // Each encrypted byte becomes two lowercase hex characters, with a leading 0 added for
        // values below 16 (0x0A becomes "0a"), so 80 bytes give 160 characters.
        for (int i3 = 0; i3 < arrayOfByte5.length; i3++) {
            String localObject = Integer.toHexString(arrayOfByte5[i3] & 0xFF);
            if (localObject.length() < 2) {
                localStringBuffer.append(0);
            }
            localStringBuffer.append(localObject);
        }
        String str1 = localStringBuffer.toString();

        // Reached only after a complete build. A parse exception earlier leaves the counter
        // unchanged.
        this.packetCounter += 1;

        return str1;
    }
}
