package com.bradetec.mf.framework.directory.storage.pse;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.agent.PBE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A stored element: its name, its parent directory, the element serialized (and encrypted when
 * the storage has a password) and the blob attached to it. A blob-only entry holds no element.
 */
public class DSElement implements Serializable
{
	private static final long serialVersionUID = 0L;

	private String m_elementName;
	private String m_parentDirectory;
	private byte[] m_elementBytes;
	private DSBlob m_blob;
	private boolean m_keepBlob;

	public DSElement(String elementName, IDirElement element, String password) throws Exception
	{
		m_elementName = elementName;
		int last = elementName.lastIndexOf('/');
		m_parentDirectory = last == 0 ? "/" : elementName.substring(0, last);
		if (element != null)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(element);
			out.close();
			m_elementBytes = password == null ? bytes.toByteArray() : PBE.encrypt(bytes.toByteArray(), password);
		}
	}

	public String getElementName()
	{
		return m_elementName;
	}

	public String getParentDirectory()
	{
		return m_parentDirectory;
	}

	/**
	 * The elements of one directory form a group.
	 */
	public String getGroupName()
	{
		return m_parentDirectory;
	}

	/**
	 * Returns null for a blob-only entry.
	 */
	public IDirElement getIDirElement(String password) throws Exception
	{
		if (m_elementBytes == null)
			return null;
		byte[] bytes = password == null ? m_elementBytes : PBE.decrypt(m_elementBytes, password);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		return (IDirElement)in.readObject();
	}

	public IElementIdentity getElementIdentity(String password) throws Exception
	{
		IDirElement element = getIDirElement(password);
		return element == null ? null : element.getIdentity();
	}

	public DSBlob getBlob()
	{
		return m_blob;
	}

	public void setBlob(DSBlob blob)
	{
		m_blob = blob;
	}

	/**
	 * Marks the blob as handed on to the element that replaces this one.
	 */
	public void keepBlob(boolean keep)
	{
		m_keepBlob = keep;
	}
}
