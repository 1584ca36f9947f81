package com.bradetec.sdf;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * A subsystem's diagnostics: its description, operations and diagnosed object instances, its
 * trace level and state dump. register() hands it to the diagnostics manager.
 */
public abstract class AbstractDiagnosticsProvider implements IDiagnosticsConstants {
	protected String m_subsystemName;
	protected IDiagnosticsContext m_diagnosticsContext;
	protected ITracer m_tracer;

	protected AbstractDiagnosticsProvider(String subsystemName) {
		m_subsystemName = subsystemName;
	}

	public void register() {
		m_diagnosticsContext = DiagnosticsManagerAccess.createManager().register(this);
	}

	public String getSubsystemName() {
		return m_subsystemName;
	}

	public abstract String describe();
	public abstract String[] getOperations();
	public abstract HashMap describeParameters(String operationName);
	public abstract String[] getDOInstances();
	public abstract void updateTraceLevel(String doiID, HashMap parameters, StringBuffer buffer);
	public abstract void showTraceLevel(String doiID, HashMap parameters, StringBuffer buffer);
	public abstract void appendStateDump(String doiID, HashMap parameters, StringBuffer buffer);

	/**
	 * The operation names, the keys of the descriptor, sorted.
	 */
	protected static String[] toOpnameArray(HashMap parameterDescriptor) {
		return (String[])new TreeSet(parameterDescriptor.keySet()).toArray(new String[0]);
	}
}
