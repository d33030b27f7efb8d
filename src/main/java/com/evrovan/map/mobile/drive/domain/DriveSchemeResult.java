/*
 * Pairs a parsed drive scheme with an interim result; both start null.
 */
package com.evrovan.map.mobile.drive.domain;

import com.evrovan.map.mobile.domain.interim.InterimResult;

public class DriveSchemeResult {
	public DriveScheme driveScheme = null;
	public InterimResult interimResult = null;
}
