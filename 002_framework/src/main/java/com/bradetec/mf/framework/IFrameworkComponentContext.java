package com.bradetec.mf.framework;

/**
 * What the container hands a framework component when it starts it.
 */
public interface IFrameworkComponentContext {
	public IPermissionsManager getPermissionsManager();
}
