/*
 * Immutable, serializable holder of a directory's full name. getName and toString both return the
 * name exactly as given, null included, without the checks EntityName applies.
 */
package com.bradetec.mf.common.config.impl;

import com.bradetec.mf.common.dirconfig.IDirIdentity;

import java.io.Serializable;

/**
 * Identity of a directory, by its full name.
 */
public final class DirIdentity implements IDirIdentity, Serializable {
	private static final long serialVersionUID = 0L;
	private final String m_name;

	public DirIdentity (String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public String toString() {
		return m_name;
	}
}
