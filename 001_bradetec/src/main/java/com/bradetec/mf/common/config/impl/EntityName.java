package com.bradetec.mf.common.config.impl;

import com.bradetec.mf.common.config.ConfigException;

import java.io.Serializable;

/**
 * A parsed directory name. A valid name starts with "/", has no empty component and, except for
 * the root "/", no trailing "/". Example: "/a/b" has base name "b" and parent "/a".
 */
public final class EntityName implements Serializable {
	private static final long serialVersionUID = 0L;
	private static final String SEPARATOR = "/";
	private final String m_name;

	public EntityName (String name) throws ConfigException {
		if (name == null || !name.startsWith(SEPARATOR) || name.indexOf("//") > -1 ||
			(name.length() > 1 && name.endsWith(SEPARATOR))) {
			throw new ConfigException ("Invalid directory name: '" + name + "'.");
		}
		m_name = name;
	}

	private EntityName (String name, boolean checked) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * The last component; empty for the root.
	 */
	public String getBaseName() {
		return m_name.substring(m_name.lastIndexOf(SEPARATOR) + 1);
	}

	/**
	 * The parent's name; null for the root, which has none.
	 */
	public String getParent() {
		if (m_name.length() == 1) {
			return null;
		}
		int last = m_name.lastIndexOf(SEPARATOR);
		return last == 0 ? SEPARATOR : m_name.substring(0, last);
	}

	public EntityName getParentEntity() {
		String parent = getParent();
		return parent == null ? null : new EntityName(parent, true);
	}

	public EntityName createChild(String childName) {
		return new EntityName((m_name.length() == 1 ? m_name : m_name + SEPARATOR) + childName, true);
	}

	public boolean equals(Object other) {
		return other instanceof EntityName && ((EntityName)other).m_name.equals(m_name);
	}

	public int hashCode() {
		return m_name.hashCode();
	}

	public String toString() {
		return m_name;
	}
}
