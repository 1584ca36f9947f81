package com.bradetec.sdf;

import java.io.IOException;

/**
 * Writes the trace lines of one diagnostics subsystem to its trace file.
 */
public interface ITracer {
	/**
	 * With dumpStack, the calling thread's stack follows the message.
	 */
	public void trace(String message, boolean dumpStack) throws IOException;
	public String getFilePath();
	public void close();
}
