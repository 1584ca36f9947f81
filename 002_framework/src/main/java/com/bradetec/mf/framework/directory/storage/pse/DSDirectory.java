/*
 * Records a stored directory's full name and derives its parent by cutting at the last '/': /a/b
 * gives /a, /a gives /, and the root / keeps a null parent.
 */
package com.bradetec.mf.framework.directory.storage.pse;

import java.io.Serializable;

/**
 * A stored directory, by its full name.
 */
public class DSDirectory implements Serializable
{
	private static final long serialVersionUID = 0L;

	private String m_directoryName;
	private String m_parentDirectoryName;

	public DSDirectory(String directoryName)
	{
		m_directoryName = directoryName;
		int last = directoryName.lastIndexOf('/');
		// The root "/" has no parent.
		if (directoryName.length() > 1)
			m_parentDirectoryName = last == 0 ? "/" : directoryName.substring(0, last);
	}

	public String getDirectoryName()
	{
		return m_directoryName;
	}

	public String getParentDirectoryName()
	{
		return m_parentDirectoryName;
	}
}
