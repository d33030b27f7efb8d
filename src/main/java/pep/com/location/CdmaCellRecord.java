/*
 * Holds one CDMA cell observation: MCC, network, system and base station ids, base station
 * latitude and longitude as reported ints, and a timestamp. Ids and coordinates start at -1 until
 * set. CellMonitor treats two records as the same cell when all three ids match.
 */
package pep.com.location;

final class CdmaCellRecord{
	private String mcc = "";
	private int baseStationId = -1;
	private int latitude = -1;
	private int longitude = -1;
	private int networkId = -1;
	private int systemId = -1;
	/**
	 * Milliseconds set by CellMonitor, either from System.currentTimeMillis or from
	 * LbsManager.lastUpdateTime; 0 until set.
	 */
	private long time = 0;

	public CdmaCellRecord(CellMonitor monitor){
	}

	public final String getMcc(){
		return this.mcc;
	}

	public final void setBaseStationId(int baseStationId) {
		this.baseStationId = baseStationId;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public final int getBaseStationId(){
		return this.baseStationId;
	}

	public final void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public final int getLatitude(){
		return this.latitude;
	}

	public final void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public final int getLongitude(){
		return this.longitude;
	}

	public final void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public final int getNetworkId(){
		return this.networkId;
	}

	public final void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	public final int getSystemId(){
		return this.systemId;
	}

	public final long getTime() {
		return this.time;
	}
}
