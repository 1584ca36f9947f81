package com.bradetec.sdf;

import java.io.IOException;

/**
 * Writes one state dump of a diagnostics subsystem to its own file.
 */
public interface IStateWriter {
	public void write(String text) throws IOException;
	public String getFilePath();
	public void close();
}
