package com.bradetec.util.msgutil;

/**
 * A message or part could not be converted; the cause is the original failure.
 */
public class ConverterException extends Exception {
	private static final long serialVersionUID = 0L;

	public ConverterException (String message, Exception cause) {
		super (message, cause);
	}
}
