/*
 * Listens for cell location changes and keeps several views of the serving cell for GSM and CDMA
 * networks. Each usable event builds a record and, when the cell differs from the last one, ranks
 * it against recent cells into phase. It then appends a timestamped copy to the snapshot and
 * unique lists and moves the cell to the front of the history. MCC, MNC and device id are read
 * lazily into static fields and reused. getInstance supplies the Context and TelephonyManager that
 * the other methods rely on, and the first event that reaches the end of the handler starts
 * LbsManager polling.
 */
package pep.com.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

final class CellMonitor extends PhoneStateListener{
	/**
	 * Resolved during cell events and shared across instances; a null value, or an empty device
	 * id, is read again on the next event.
	 */
	private static String mcc;
	private static String mnc;
	private static String deviceId;
	private static TelephonyManager telephonyManager;
	private static Context context;
	private static CellMonitor instance;
	/**
	 * Latest record per radio type, used to detect a cell change and to seed an empty snapshot
	 * list.
	 */
	private GsmCellRecord lastGsmCell;
	private CdmaCellRecord lastCdmaCell;
	/**
	 * Timestamped copies, one per accepted event, capped at 255 and emptied by clearGsmSnapshots.
	 */
	private ArrayList gsmSnapshots = new ArrayList();
	/**
	 * Distinct cells, most recent first; trimmed to ten only when snapshots are cleared.
	 */
	private ArrayList gsmHistory = new ArrayList();
	/**
	 * One record per distinct cell since the last clear.
	 */
	private ArrayList gsmUnique = new ArrayList();
	/**
	 * The CDMA lists follow the same rules as the GSM ones above.
	 */
	private ArrayList cdmaSnapshots = new ArrayList();
	private ArrayList cdmaHistory = new ArrayList();
	private ArrayList cdmaUnique = new ArrayList();
	/**
	 * Written only by the classify methods and resetPhase.
	 */
	private int phase = -1;
	private boolean firstCellEvent = true;
	/**
	 * Records where the MCC came from; readMcc switches it to MCC_TELEPHONY when it falls back to
	 * the SIM operator.
	 */
	protected static String configSource = "MCC_CONFIGURATION";
	
	private CellMonitor(){
		
	}

	/**
	 * Sets phase from where the new cell sits in cdmaHistory, index 0 being the most recent, with
	 * identity given by network, system and base station id together. With history A,B,C,D,E,F and
	 * new cell D, D is outside the first three, so phase becomes 1, and inside the first five, so
	 * it stays 1. A cell absent from the first five gets 2. Fewer than three history entries leave
	 * phase 0.
	 */
	private void classifyCdmaCell(CdmaCellRecord cdmaCell){
		phase = 0;

		// identify top 3 change
		if (cdmaHistory.size()>=3){
			boolean topThreeChange = false;
			for (int i=0;i<3;i++){
				if (cdmaCell.getNetworkId()==((CdmaCellRecord)cdmaHistory.get(i)).getNetworkId() && cdmaCell.getSystemId()==((CdmaCellRecord)cdmaHistory.get(i)).getSystemId() && cdmaCell.getBaseStationId()==((CdmaCellRecord)cdmaHistory.get(i)).getBaseStationId()){
					topThreeChange = true;
				}
			}
			if (!topThreeChange){
				phase = 1;
			}
		}

		// identify top 4 change
		if (cdmaHistory.size()==4){
			boolean top4Change = false;
			for (int i=0;i<4;i++){
				if (cdmaCell.getNetworkId()==((CdmaCellRecord)cdmaHistory.get(i)).getNetworkId() && cdmaCell.getSystemId()==((CdmaCellRecord)cdmaHistory.get(i)).getSystemId() && cdmaCell.getBaseStationId()==((CdmaCellRecord)cdmaHistory.get(i)).getBaseStationId()){
					top4Change = true;
				}
			}
			if (!top4Change){
				phase = 2;
			}
		}

		// identify top 5 change
		if (cdmaHistory.size()>4){
			boolean top5Change = false;
			for (int i=0;i<5;i++){
				if (cdmaCell.getNetworkId()==((CdmaCellRecord)cdmaHistory.get(i)).getNetworkId() && cdmaCell.getSystemId()==((CdmaCellRecord)cdmaHistory.get(i)).getSystemId() && cdmaCell.getBaseStationId()==((CdmaCellRecord)cdmaHistory.get(i)).getBaseStationId()){
					top5Change = true;
				}
			}
			if (!top5Change){
				phase = 2;
			}
		}

	}

	/**
	 * Same ranking as classifyCdmaCell, with cid and lac compared as strings. It runs before
	 * recordGsmCell moves the cell to the front, so the history still reflects earlier cells.
	 */
	private void classifyGsmCell(GsmCellRecord cell){
		phase = 0;

		// identify top 3 change
		if (gsmHistory.size()>=3){
			boolean topThreeChange = false;
			for (int i=0;i<3;i++){
				if (cell.getCid().equals(((GsmCellRecord)gsmHistory.get(i)).getCid()) && cell.getLac().equals(((GsmCellRecord)gsmHistory.get(i)).getLac())){
					topThreeChange = true;
				}
			}
			if (!topThreeChange){
				phase = 1;
			}
		}

		// identify top 4 change
		if (gsmHistory.size()==4){
			boolean top4Change = false;
			for (int i=0;i<4;i++){
				if (cell.getCid().equals(((GsmCellRecord)gsmHistory.get(i)).getCid()) && cell.getLac().equals(((GsmCellRecord)gsmHistory.get(i)).getLac())){
					top4Change = true;
				}
			}
			if (!top4Change){
				phase = 2;
			}
		}

		// identify top 5 change
		if (gsmHistory.size()>4){
			boolean top5Change = false;
			for (int i=0;i<5;i++){
				if (cell.getCid().equals(((GsmCellRecord)gsmHistory.get(i)).getCid()) && cell.getLac().equals(((GsmCellRecord)gsmHistory.get(i)).getLac())){
					top5Change = true;
				}
			}
			if (!top5Change){
				phase = 2;
			}
		}
	}

	/**
	 * Keeps cdmaHistory most recent first: a stored entry with the same three ids is removed and
	 * the new record goes to index 0, so a revisited cell moves to the front.
	 */
	private void recordCdmaCell(CdmaCellRecord cell){
		for (int i=0;i<cdmaHistory.size();i++){
			if (cell.getNetworkId()==((CdmaCellRecord)cdmaHistory.get(i)).getNetworkId() && cell.getSystemId()==((CdmaCellRecord)cdmaHistory.get(i)).getSystemId() && cell.getBaseStationId()==((CdmaCellRecord)cdmaHistory.get(i)).getBaseStationId()){
				cdmaHistory.remove(i);
			}
		}
		cdmaHistory.add(0, cell);
	}

	/**
	 * Insert into GSM cache.
	 */
	private void recordGsmCell(GsmCellRecord cell){
		// Same move-to-front as recordCdmaCell, matching on cid and lac.
		for (int x=0;x<gsmHistory.size();x++){
			if (cell.getCid().equals(((GsmCellRecord)gsmHistory.get(x)).getCid()) && cell.getLac().equals(((GsmCellRecord)gsmHistory.get(x)).getLac())){
				gsmHistory.remove(x);
			}
		}
		gsmHistory.add(0, cell);
	}

	/**
	 * Adds the record only when no stored entry has the same three ids, so the first record seen
	 * for a cell since the last clear is the one kept.
	 */
	private void addCdmaUnique(CdmaCellRecord cell){
		if (cdmaUnique.size()==0){
			cdmaUnique.add(cell);
			return;
		}
		boolean same = false;
		for (int x=0;x<cdmaUnique.size();x++){
			if (cell.getNetworkId()==((CdmaCellRecord)cdmaUnique.get(x)).getNetworkId() && cell.getSystemId()==((CdmaCellRecord)cdmaUnique.get(x)).getSystemId() && cell.getBaseStationId()==((CdmaCellRecord)cdmaUnique.get(x)).getBaseStationId()){
				same = true;
			}
		}
		if (!same){
			cdmaUnique.add(cell);
		}
	}

	/**
	 * GSM counterpart, keyed on cid and lac.
	 */
	private void addGsmUnique(GsmCellRecord cell){
		if (gsmUnique.size()==0){
			gsmUnique.add(cell);
			return;
		}
		boolean same = false;
		for (int x=0;x<gsmUnique.size();x++){
			if (cell.getCid().equals(((GsmCellRecord)gsmUnique.get(x)).getCid()) && cell.getLac().equals(((GsmCellRecord)gsmUnique.get(x)).getLac())){
				same = true;
			}
		}
		if (!same){
			gsmUnique.add(cell);
		}
	}

	/**
	 * Only the first call stores the Context and obtains the TelephonyManager; later calls ignore
	 * contextNew until resetInstance.
	 */
	protected static CellMonitor getInstance(Context contextNew){
		if (instance==null){
			context = contextNew;
			instance = new CellMonitor();
			telephonyManager = (TelephonyManager) contextNew.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return instance;
	}
	
	protected static String getDeviceId(){
		return deviceId;
	}
	
	/**
	 * Drops only the instance; the static Context, TelephonyManager, MCC, MNC and device id stay,
	 * and the next getInstance replaces the first two.
	 */
	protected static void resetInstance(){
		instance = null;
	}

	/**
	 * Keeps up to the first 15 decimal digits of the telephony device id and drops every other
	 * character, e.g. "12a3-4" gives "1234"; unfilled slots are empty strings, so fewer digits
	 * give a shorter result.
	 */
	private static String readDeviceId(){
		if (telephonyManager==null) return null;
		
		String deviceId = telephonyManager.getDeviceId();
		if ("".equals(deviceId) || deviceId==null) return deviceId;
		String[] extractionBits = new String[15];
		Arrays.fill(extractionBits, "");
		String allowedCharSet = "0123456789";
		int index = 0;
		for (int i=0;i<deviceId.length();i++){
			String extractedChar = deviceId.substring(i, i+1);
			if (allowedCharSet.indexOf(extractedChar)!=-1){
				extractionBits[index] = extractedChar;
				if (++index>14) break;
			}
		}
		return extractionBits[0]+extractionBits[1]+extractionBits[2]+extractionBits[3]+extractionBits[4]+extractionBits[5]+extractionBits[6]+extractionBits[7]+extractionBits[8]+extractionBits[9]+extractionBits[10]+extractionBits[11]+extractionBits[12]+extractionBits[13]+extractionBits[14];
	}

	/**
	 * Prefers the configuration MCC, where 0 means none is set, and otherwise takes the first
	 * three characters of the SIM operator code.
	 */
	private static String readMcc(){
		String mcc = null;
		int contextMcc = context.getResources().getConfiguration().mcc;
		if (contextMcc==0){
			if (telephonyManager==null) return null;
			// Appending "" turns a null operator into "null", which fails the digit pattern and
			// leaves the result null; "12345" gives "123".
			String temp = telephonyManager.getSimOperator()+"";
			String onlyNums = "[0-9]*";
			if (temp.length()>=5 &&  Pattern.matches(onlyNums, temp)) mcc = temp.substring(0,3);
			configSource = "MCC_TELEPHONY";
		}else{
			mcc = contextMcc+"";
		}
		return mcc;
	}

	/**
	 * With no snapshot since the last clear, the last known cell itself is added to both snapshots
	 * and the unique list, so callers still see the current cell.
	 */
	protected final ArrayList getGsmSnapshots(){
		if (gsmSnapshots.size()==0){
			if (lastGsmCell!=null){
				gsmSnapshots.add(lastGsmCell);
				gsmUnique.add(lastGsmCell);
			}
		}
		return this.gsmSnapshots;
	}

	/**
	 * Registers this listener for the given PhoneStateListener event mask.
	 */
	protected final void startListening(int event){
		telephonyManager.listen(this, event);
	}

	protected final ArrayList getCdmaSnapshots(){
		if (cdmaSnapshots.size()==0){
			if (lastCdmaCell!=null){
				cdmaSnapshots.add(lastCdmaCell);
				cdmaUnique.add(lastCdmaCell);
			}
		}
		return this.cdmaSnapshots;
	}

	/**
	 * Returns phase to -1, so a later reading shows whether a new cell change has been ranked
	 * since.
	 */
	protected final void resetPhase(int newPhase){
		phase = -1;
	}

	/**
	 * Ends a round: snapshots and the unique list are emptied, while history keeps its ten most
	 * recent cells so later ranking still has context.
	 */
	protected final void clearGsmSnapshots(){
		this.gsmSnapshots.clear();
		gsmUnique.clear();
		if (gsmHistory.size()>10){
			while (gsmHistory.size()>10) gsmHistory.remove(10);
		}
	}

	protected final void clearCdmaSnapshots(){
		this.cdmaSnapshots.clear();
		cdmaUnique.clear();
		if (cdmaHistory.size()>10){
			while (cdmaHistory.size()>10) cdmaHistory.remove(10);
		}
	}

	/**
	 * Distinct GSM cells seen since the snapshots were last cleared.
	 */
	protected final ArrayList getGsmHistory(){
		return gsmUnique;
	}

	/**
	 * Distinct CDMA cells seen since the snapshots were last cleared.
	 */
	protected final ArrayList getCdmaHistory(){
		return cdmaUnique;
	}

	/**
	 * -1 = not classified, 0 = cell among recent ones, 1 = not among the last 3, 2 = not among the last 4 or 5
	 */
	protected final int getPhase(){
		return phase;
	}

	/**
	 * A GsmCellLocation takes the GSM path; any other location is tried as a CdmaCellLocation. A
	 * null location skips both but still counts as the first event.
	 */
	public final void onCellLocationChanged(CellLocation location){
		super.onCellLocationChanged(location);

		if (location!=null){
			if (location instanceof GsmCellLocation){
				GsmCellLocation gsmLocation = (GsmCellLocation) location;
				int lac = gsmLocation.getLac();
				int cid = gsmLocation.getCid();
				GsmCellRecord cell = new GsmCellRecord(this);
				if (mcc==null) mcc = readMcc();
				if (mnc==null){
					int contextMnc = context.getResources().getConfiguration().mnc;
					if (contextMnc==0 && contextMnc==1 || telephonyManager==null){
						mnc = contextMnc+"";
					}else{
						// The MNC is the SIM operator code after its first three digits, e.g.
						// "12345" gives "45"; a code shorter than five characters or with
						// non-digits leaves mnc null for the next event to retry.
						String temp = telephonyManager.getSimOperator()+"";
						String onlyNums = "[0-9]*";
						if (temp.length()>=5 &&  Pattern.matches(onlyNums, temp)) mnc = temp.substring(3, temp.length());
					}
				}
				if (deviceId==null || "".equals(deviceId)) deviceId = readDeviceId();
				// -1 marks an unknown lac or cid; without all four values the event records
				// nothing.
				if (mcc!=null && mnc!=null && lac!=-1 && cid!=-1){
					cell.setCid(cid+"");
					cell.setLac(lac+"");
					cell.setTime(System.currentTimeMillis());
					cell.setMcc(mcc);
					cell.setMnc(mnc);
					// Ranking runs only when cid or lac differ from the previous event, so
					// repeated reports of one cell keep the earlier phase.
					if (lastGsmCell==null || !cell.getCid().equals(lastGsmCell.getCid()) || !cell.getLac().equals(lastGsmCell.getLac())){
						classifyGsmCell(cell);
					}
					lastGsmCell = cell;

					if (cell!=null){
						// Each event adds a fresh copy with its own timestamp; past 255 snapshots
						// the oldest, at index 0, is dropped.
						GsmCellRecord snapshot = new GsmCellRecord(this);
						snapshot.setCid(cell.getCid());
						snapshot.setLac(cell.getLac());
						snapshot.setMcc(cell.getMcc());
						snapshot.setMnc(cell.getMnc());
						snapshot.setTime(System.currentTimeMillis());
						this.gsmSnapshots.add(snapshot);
						addGsmUnique(snapshot);
						if (this.gsmSnapshots.size()>255) this.gsmSnapshots.remove(0);
					}

					//Insert into cache
					recordGsmCell(cell);
				}
			}else{
				if (deviceId==null || "".equals(deviceId)) deviceId = readDeviceId();
				if (mcc==null) mcc = readMcc();
				// Returning here also skips the firstCellEvent block, so this event does not start
				// polling.
				if (mcc == null || "".equals(mcc)) return;
				try{
					// The class is looked up by name and read by reflection; any exception from
					// lookup or invocation is caught and the event is ignored.
					Class cdmaLocationClass = Class.forName("android.telephony.cdma.CdmaCellLocation");
					if (cdmaLocationClass.isInstance(location)){
						// A null parameter-type array and a null argument array both mean a method
						// with no arguments.
						Method getNetworkIdMethod = cdmaLocationClass.getMethod("getNetworkId", null);
						Method getSystemIdMethod = cdmaLocationClass.getMethod("getSystemId", null);
						Method getBaseStationIdMethod = cdmaLocationClass.getMethod("getBaseStationId", null);
						Method getBaseStationLatitude = cdmaLocationClass.getMethod("getBaseStationLatitude", null);
						Method getBaseStationLongitude = cdmaLocationClass.getMethod("getBaseStationLongitude", null);
						CdmaCellRecord cell = new CdmaCellRecord(this);
						cell.setMcc(mcc);
						cell.setTime(System.currentTimeMillis());
						cell.setNetworkId(((Integer) getNetworkIdMethod.invoke(location, null)).intValue());
						cell.setSystemId(((Integer) getSystemIdMethod.invoke(location, null)).intValue());
						cell.setBaseStationId(((Integer) getBaseStationIdMethod.invoke(location, null)).intValue());
						cell.setLatitude(((Integer) getBaseStationLatitude.invoke(location, null)).intValue());
						cell.setLongitude(((Integer) getBaseStationLongitude.invoke(location, null)).intValue());
						// Same change test as the GSM path, using all three ids.
						if (lastCdmaCell==null || cell.getNetworkId()!=lastCdmaCell.getNetworkId() || cell.getSystemId()!=lastCdmaCell.getSystemId() || cell.getBaseStationId()!=lastCdmaCell.getBaseStationId()){
							classifyCdmaCell(cell);
						}
						lastCdmaCell = cell;

						if (cell!=null){
							CdmaCellRecord snapshot = new CdmaCellRecord(this);
							snapshot.setMcc(mcc);
							snapshot.setTime(System.currentTimeMillis());
							snapshot.setNetworkId(cell.getNetworkId());
							snapshot.setSystemId(cell.getSystemId());
							snapshot.setBaseStationId(cell.getBaseStationId());
							snapshot.setLatitude(cell.getLatitude());
							snapshot.setLongitude(cell.getLongitude());
							// This second setTime overrides the one above, so the snapshot carries
							// LbsManager.lastUpdateTime, which LocationTimerTask sets at the start
							// of each run.
							snapshot.setTime(LbsManager.lastUpdateTime);
							this.cdmaSnapshots.add(snapshot);
							addCdmaUnique(snapshot);
							if (this.cdmaSnapshots.size()>255) this.cdmaSnapshots.remove(0);
						}

						//Insert into cache
						recordCdmaCell(cell);
					}
				}catch(Exception e){
				}
			}
		}

		// Runs once per instance, starting polling through LbsManager with the stored Context.
		if (firstCellEvent){
			firstCellEvent = false;
			LbsManager netService = LbsManager.getInstance(context);
			netService.startPolling();
		}
	}
}
