package com.bradetec.sdf;

/**
 * Holds the diagnostics providers of a process by subsystem name.
 */
public interface IDiagnosticsManager {
	public IDiagnosticsContext register(AbstractDiagnosticsProvider provider);

	/**
	 * Returns null when no provider of that subsystem is registered.
	 */
	public AbstractDiagnosticsProvider getProvider(String subsystemName);
}
