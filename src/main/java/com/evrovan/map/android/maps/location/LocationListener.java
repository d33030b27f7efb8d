/*
 * Callbacks through which LocationGain reports to listeners: streamed positions, one-shot gain
 * results that may be null, loss of fix, sensor bearing, and foreground or background moves.
 */
package com.evrovan.map.android.maps.location;

import com.evrovan.map.android.maps.location.domain.LocationInfo;

public interface LocationListener {

	public void onLocationChanged(LocationInfo info);

	public void onGainLocationReturn(LocationInfo info);

	public void onLocationInvalid();

	public void onSenserRotationChanged(float f);
	
	public void onGainLocationStart();

	public void onMoveToBackground();
	
	public void onMoveToForeground();

}
