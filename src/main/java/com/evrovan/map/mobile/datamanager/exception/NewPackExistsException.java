/*
 * A checked exception that carries only the message text supplied by the caller.
 */
package com.evrovan.map.mobile.datamanager.exception;

public class NewPackExistsException extends Exception {

	public NewPackExistsException(String mess) {
		super(mess);
	}

}
