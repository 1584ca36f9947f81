/*
 * Signals a failed directory storage operation; the second constructor passes only the message up
 * and then attaches the cause through initCause.
 */
package com.bradetec.mf.framework.directory.storage;

import com.bradetec.mf.common.MFException;

/**
 * A directory storage operation failed.
 */
public class StorageException extends MFException {
	public StorageException (String message) {
		super (message);
	}

	public StorageException (String message, Throwable cause) {
		super (message);
		initCause(cause);
	}
}
