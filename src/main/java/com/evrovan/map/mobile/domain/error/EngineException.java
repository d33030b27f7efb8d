/*
 * A Throwable wrapping an EngineError; because it extends Throwable rather than Exception, catch
 * (Exception e) does not catch it.
 */
package com.evrovan.map.mobile.domain.error;

public class EngineException extends Throwable {

	private static final long serialVersionUID = 1L;
	private EngineError error;

	public EngineException(EngineError error) {
		this.error = error;
	}

	public EngineError getError() {
		return this.error;
	}
}
