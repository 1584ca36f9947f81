package com.bradetec.mf.framework.directory.storage;

/**
 * The directory an entry is to be written in does not exist.
 */
public class ParentDirDoesNotExistException extends StorageException {
	public ParentDirDoesNotExistException (String message) {
		super (message);
	}
}
