package com.bradetec.mf.framework.directory.storage;

/**
 * Stored data could not be read with the given password, or a password was given or missing
 * where the data says otherwise.
 */
public class DSEncryptionException extends StorageException {
	public DSEncryptionException (String message) {
		super (message);
	}
}
