package com.bradetec.mf.common.config;

/**
 * Identity of a configuration element: its name, type and release version.
 */
public interface IElementIdentity extends IIdentity {
	public String getType();
	public String getReleaseVersion();
}
