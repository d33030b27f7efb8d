/*
 * A checked exception with no message or cause; callers can rely only on its type.
 */
package com.evrovan.map.mobile.datamanager.exception;

public class DownloadPauseException extends Exception {

	public DownloadPauseException() {
		super();
	}
}
