/*
 * Holds one GSM cell observation as strings: cid and lac in decimal, MCC and MNC, plus a
 * millisecond timestamp. CellMonitor treats two records as the same cell when cid and lac are both
 * equal; fields start empty or 0.
 */
package pep.com.location;

final class GsmCellRecord{
	private String cid = "";
	private String lac= "";
	private String mcc = "";
	private String mnc = "";
	private long time = 0;

	public GsmCellRecord(CellMonitor monitor){
	}

	public final String getCid(){
		return this.cid;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final void setCid(String cid) {
		this.cid = cid;
	}

	public final String getLac(){
		return this.lac;
	}

	public final void setLac(String lac) {
		this.lac = lac;
	}

	public final String getMcc() {
		return this.mcc;
	}

	public final void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public final String getMnc(){
		return this.mnc;
	}

	public final void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public final long getTime() {
		return this.time;
	}
}
