/*
 * A checked exception whose only state is the message given to its constructor.
 */
package com.evrovan.map.mobile.datamanager.exception;

public class DownloadFailedException extends Exception {

	public DownloadFailedException(String mess) {
		super(mess);
	}

}
