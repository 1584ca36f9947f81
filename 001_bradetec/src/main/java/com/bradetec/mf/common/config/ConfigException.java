package com.bradetec.mf.common.config;

import com.bradetec.mf.common.MFException;

/**
 * Raised for malformed configuration input, such as a bad directory name.
 */
public class ConfigException extends MFException {
	public ConfigException (String message) {
		super (message);
	}
}
