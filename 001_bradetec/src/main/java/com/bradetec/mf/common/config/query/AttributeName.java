/*
 * Wraps an attribute name as a value object. Instances with equal names are equal and hash alike,
 * so they can serve as map or set keys.
 */
package com.bradetec.mf.common.config.query;

import java.io.Serializable;

/**
 * The name of the attribute an expression tests.
 */
public final class AttributeName implements Serializable {
	private static final long serialVersionUID = 0L;
	private final String m_name;

	public AttributeName (String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public boolean equals(Object other) {
		return other instanceof AttributeName && ((AttributeName)other).m_name.equals(m_name);
	}

	public int hashCode() {
		return m_name.hashCode();
	}

	public String toString() {
		return m_name;
	}
}
