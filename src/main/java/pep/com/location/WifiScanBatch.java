/*
 * One wifi scan's access points plus those that appeared or vanished since the previous scan;
 * WifiMonitor fills added and removed through the returned lists, or replaces added on the first
 * scan.
 */
package pep.com.location;

import java.util.ArrayList;

final class WifiScanBatch{
	private ArrayList results;
	private ArrayList added = new ArrayList();
	private ArrayList removed = new ArrayList();

	public WifiScanBatch(WifiMonitor monitor){
	}

	public final ArrayList getResults() {
		return results;
	}

	public final void setResults(ArrayList results) {
		this.results = results;
	}

	public final ArrayList getAdded() {
		return this.added;
	}

	public final void setAdded(ArrayList added) {
		this.added = added;
	}

	public final ArrayList getRemoved() {
		return this.removed;
	}
}
