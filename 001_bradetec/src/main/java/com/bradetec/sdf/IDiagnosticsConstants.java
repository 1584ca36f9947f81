/*
 * Gives implementing providers the platform line separator, read once at initialization.
 */
package com.bradetec.sdf;

public interface IDiagnosticsConstants {
	public static final String NEWLINE = System.getProperty("line.separator");
}
