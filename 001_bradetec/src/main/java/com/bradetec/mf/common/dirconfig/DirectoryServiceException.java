/*
 * Directory-service error that carries only a message, which it passes to MFException.
 */
package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.MFException;

public class DirectoryServiceException extends MFException {
	public DirectoryServiceException (String errorMsg) {
		super (errorMsg);
	}
}
