package com.bradetec.sdf;

import java.io.IOException;

/**
 * What a registered diagnostics provider gets from the manager: where its trace and state go.
 */
public interface IDiagnosticsContext {
	public ITracer getTracer() throws IOException;
	public IStateWriter getStateWriter() throws IOException;
}
