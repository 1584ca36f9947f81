package com.bradetec.mf.common.config;

/**
 * Identity of a directory entry: its full name, such as "/a/b".
 */
public interface IIdentity {
	public String getName();
}
