/*
 * Scans wifi access points and turns each scan into a WifiScanBatch holding the full result plus
 * the access points that appeared or disappeared since the previous scan. Across scans it
 * accumulates seen access points in knownNetworks, keeps the latest scan in lastScan and up to 120
 * batches. It also tracks the strongest access point by quality, so changeType can show how far
 * the previous strongest one has fallen. getInstance obtains the WifiManager that scan relies on,
 * and clearAll makes the next scan behave as the first.
 */
package pep.com.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class WifiMonitor{
	private static WifiManager wifiManager;
	private static WifiMonitor instance;
	/**
	 * Device wifi MAC, read from the connection info on each scan while it is still empty.
	 */
	protected static String macAddress = "";
	/**
	 * Persists until resetChangeType, since classifyChange leaves it untouched when the strongest
	 * access point is unchanged.
	 */
	private int changeType = -1;
	/**
	 * The oldest batch is dropped once more than 120 are held; emptied whenever wifi is found
	 * disabled.
	 */
	private ArrayList scanBatches = new ArrayList();
	/**
	 * Access points seen since the last clear; later scans append only MACs not already listed.
	 */
	private ArrayList knownNetworks = new ArrayList();
	private ArrayList lastScan = new ArrayList();
	/**
	 * Strongest access points of the previous and current scans, by quality, compared by MAC.
	 */
	private AccessPoint previousStrongest = null;
	private AccessPoint strongest = null;

	private WifiMonitor(){
	}

	protected static WifiMonitor getInstance(Context context){
		if (instance==null){
			instance = new WifiMonitor();
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		return instance;
	}

	protected static void reset(){
		instance = null;
	}

	/**
	 * Given the current scan sorted strongest first, measures how far the previous strongest has
	 * dropped, but only when the strongest MAC changed. With six access points and the previous
	 * strongest at index 3, the result is 1, since it lies outside the top three but inside the
	 * top five; absent from the top five gives 2.
	 */
	private void classifyChange(ArrayList list){
		if (strongest==null || (previousStrongest!=null && strongest.getMac().equals(previousStrongest.getMac()))){
			return;
		}

		if (previousStrongest!=null) changeType = 0;

		// identify top 3 change
		if (previousStrongest!=null && list.size()>=3){
			boolean topThreeChange = false;
			for (int i=0;i<3;i++){
				if (previousStrongest.getMac().equals(((AccessPoint)list.get(i)).getMac())){
					topThreeChange = true;
				}
			}
			if (!topThreeChange){
				changeType = 1;
			}
		}

		// identify top 4 change
		if (previousStrongest!=null && list.size()==4){
			boolean top4Change = false;
			for (int i=0;i<4;i++){
				if (previousStrongest.getMac().equals(((AccessPoint)list.get(i)).getMac())){
					top4Change = true;
				}
			}
			if (!top4Change){
				changeType = 2;
			}
		}

		// identify top 5 change
		if (previousStrongest!=null && list.size()>4){
			boolean top5Change = false;
			for (int i=0;i<5;i++){
				if (previousStrongest.getMac().equals(((AccessPoint)list.get(i)).getMac())){
					top5Change = true;
				}
			}
			if (!top5Change){
				changeType = 2;
			}
		}
	}

	protected final void resetChangeType(int i){
		changeType = -1;
	}
	
	protected final ArrayList getScanBatches(){
		if (scanBatches.size()==0) scan();
		return this.scanBatches;
	}
	
	/**
	 * Synchronized, so two scans never run at once on the same instance.
	 */
	protected final synchronized void scan(){
		if ("".equals(macAddress)) macAddress = wifiManager.getConnectionInfo().getMacAddress();
		
		if (wifiManager.isWifiEnabled()){
			AccessPoint tempAp = null;

			ArrayList currentList = new ArrayList();
			// startScan only requests a scan; getScanResults returns the latest results already
			// available.
			wifiManager.startScan();
			List scanResultss = wifiManager.getScanResults();
			if (scanResultss!=null && scanResultss.size()!=0){
				Iterator it = scanResultss.iterator();

				while (it.hasNext()){
					ScanResult scannedAp = (ScanResult) it.next();
					tempAp = new AccessPoint(this);
					// A BSSID without a colon ends the whole scan, so no batch is recorded and the
					// lists stay as before.
					if (scannedAp.BSSID.indexOf(":")==-1) return;
					tempAp.setMac(scannedAp.BSSID);
					tempAp.setSsid(scannedAp.SSID);
					// Quality shifts the dBm level up by 120, e.g. -70 becomes 50, so stronger
					// signals give larger numbers.
					tempAp.setQuality(scannedAp.level+120);
					if (scannedAp.capabilities.indexOf("WPA")!=-1 || scannedAp.capabilities.indexOf("wpa")!=-1){
						tempAp.setSignalStrength(1);//0=no encryption,1=WPA encrypted
					}else{
						tempAp.setSignalStrength(0);//0=no encryption,1=WPA encrypted
					}
					currentList.add(tempAp);
				}

				WifiScanBatch batch = new WifiScanBatch(this);
				batch.setResults(currentList);			//add all

				//Determine disappearing or appearing access points
				if (knownNetworks.size()!=0){

					//Check for added: current list vs. previous
					for (int x=0;x<currentList.size();x++){
						boolean foundMac = false;
						for (int y=0;y<lastScan.size();y++){
							if (((AccessPoint) currentList.get(x)).getMac().equals(((AccessPoint) lastScan.get(y)).getMac())) foundMac = true;
						}
						if (!foundMac) batch.getAdded().add(((AccessPoint) currentList.get(x)));//i.e. new on current list
					}
					//Check for removed: previous list vs. current
					for (int x=0;x<lastScan.size();x++){
						boolean foundMac = false;
						for (int y=0;y<currentList.size();y++){
							if (((AccessPoint) lastScan.get(x)).getMac().equals(((AccessPoint) currentList.get(y)).getMac())) foundMac = true;
						}
						if (!foundMac) batch.getRemoved().add(((AccessPoint) lastScan.get(x)));//i.e. disappeared on current list
					}
					//add current to last scan
					lastScan = currentList;

					//add to known networks if needed
					ArrayList knownTempList = new ArrayList();
					for (int nc=0;nc<knownNetworks.size();nc++){
						knownTempList.add(knownNetworks.get(nc));
					}
					if (batch.getAdded().size()>0){
						for (int ax=0;ax<batch.getAdded().size();ax++){
							boolean newNetwork = true;
							for (int ay=0;ay<knownTempList.size();ay++){
								if (((AccessPoint) batch.getAdded().get(ax)).getMac().equals(((AccessPoint) knownTempList.get(ay)).getMac())) newNetwork = false;
							}
							if (newNetwork) knownTempList.add(((AccessPoint) batch.getAdded().get(ax)));
						}
					}

					knownNetworks = knownTempList;

					// Insertion sort into descending quality: each access point goes before the
					// first entry it strictly beats, else at the end, so ties keep scan order.
					// Qualities 40, 60, 50 become 60, 50, 40.
					ArrayList sortedList = new ArrayList();
					for (int x=0;x<currentList.size();x++){
						if (x==0){
							sortedList.add(((AccessPoint) lastScan.get(x)));
						}else{
							boolean inserted = false;
							for (int y=0;y<sortedList.size();y++){
								if (((AccessPoint) currentList.get(x)).getQuality()>((AccessPoint)sortedList.get(y)).getQuality()){
									sortedList.add(y,((AccessPoint) currentList.get(x)));
									inserted = true;
									break;
								}
							}
							if (!inserted){
								sortedList.add(((AccessPoint) lastScan.get(x)));
							}
						}
					}
					// Never empty here, because the scan produced at least one access point.
					strongest = (AccessPoint) sortedList.get(0);

					//Classificate change type
					classifyChange(sortedList);
					// Updated after classifyChange, so the comparison used the previous scan's
					// strongest.
					previousStrongest = strongest;
				}else{ //first scan!!
					// On the first scan every access point counts as added, and the first in scan
					// order, not by quality, becomes previousStrongest; no change is classified.
					batch.setAdded(currentList);;
					knownNetworks = currentList;
					lastScan = currentList;
					previousStrongest = (AccessPoint) lastScan.get(0);
				}

				scanBatches.add(batch);
				if (scanBatches.size()>120) scanBatches.remove(0);
			}
		}else{
			// With wifi disabled, stored batches are dropped while lastScan and knownNetworks are
			// kept.
			scanBatches.clear();
		}
	}

	protected final ArrayList getKnownNetworks(){
		return knownNetworks;
	}
	
	/**
	 * Emptying knownNetworks sends the next scan down the first-scan path.
	 */
	protected final void clearAll(){
		this.scanBatches.clear();
		lastScan.clear();
		knownNetworks.clear();
	}

	/**
	 * 0 = strongest access point changed, 1 = previous strongest not among the top 3,
	 * 2 = previous strongest not among the top 4 or 5, -1 = none
	 */
	protected final int getChangeType(){
		return this.changeType;
	}
}
