package com.bradetec.mf.common;

/**
 * Checked base of the framework's exceptions; carries a message only.
 */
public class MFException extends Exception {
	public MFException (String message) {
		super (message);
	}
}
