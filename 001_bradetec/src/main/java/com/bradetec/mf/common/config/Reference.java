package com.bradetec.mf.common.config;

import java.io.Serializable;

/**
 * An attribute value that refers to another element by its name.
 */
public final class Reference implements Serializable {
	private static final long serialVersionUID = 0L;
	private final String m_elementName;

	public Reference (String elementName) {
		m_elementName = elementName;
	}

	public String getElementName() {
		return m_elementName;
	}

	public String toString() {
		return "Reference(" + m_elementName + ")";
	}
}
