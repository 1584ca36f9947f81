/*
 * Directory-service error for a bad path that carries only a message.
 */
package com.bradetec.mf.common.dirconfig;

public class InvalidPathException extends DirectoryServiceException {

	public InvalidPathException (String message) {
		super (message);
	}
}
