/*
 * Serializable status callback placed in the service Intent; each report overwrites the static
 * lbsStatus, which stays -1 until the first report.
 */
package com.evrovan.map.android.maps.location;

import java.io.Serializable;

import pep.com.location.LBSStatusListener;

public class LBSObserver implements Serializable, LBSStatusListener {
	private static final long serialVersionUID = 1L;
	public static int lbsStatus = -1;
	  
	@Override
	public void onLBSServiceStatusChange(int arg0) {
		lbsStatus = arg0;
	}

}
