package com.bradetec.mf.framework.directory.storage.pse;

import java.io.Serializable;

/**
 * One item of a stored collection, by its name.
 */
public class CollectionElement implements Serializable
{
	private static final long serialVersionUID = 0L;

	private String m_name;

	public CollectionElement(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
