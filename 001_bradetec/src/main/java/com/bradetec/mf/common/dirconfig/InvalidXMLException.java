/*
 * Final MFException subtype for invalid XML that carries only a message; it is not a
 * DirectoryServiceException.
 */
package com.bradetec.mf.common.dirconfig;

import com.bradetec.mf.common.MFException;

public final class InvalidXMLException extends MFException {

	public InvalidXMLException (String message) {
		super (message);
	}
}
