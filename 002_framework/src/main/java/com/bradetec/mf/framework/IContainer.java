package com.bradetec.mf.framework;

/**
 * The container that hosts framework components; components log through it.
 */
public interface IContainer {
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * id is the logging component's id, or null for the container itself.
	 */
	public void logMessage(String id, String message, int severityLevel);

	public void logMessage(String id, String message, Throwable throwable, int severityLevel);
}
