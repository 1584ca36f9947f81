package com.bradetec.mf.mgmtapi.runtime;

/**
 * Unchecked wrapper for any failure of a management proxy call; the cause is the original error.
 */
public class ProxyRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 0L;

	public ProxyRuntimeException (Throwable cause) {
		super (cause);
	}
}
