package com.bradetec.mf.framework.directory;

/**
 * Where the directory storages log their messages.
 */
public interface ILogger {
	public void logMessage(String message, int severityLevel);

	public void logMessage(String message, Throwable throwable, int severityLevel);
}
