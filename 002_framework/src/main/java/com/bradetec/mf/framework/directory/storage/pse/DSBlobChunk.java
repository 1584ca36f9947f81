/*
 * Wraps one blob chunk's byte array by reference; neither the constructor nor getBytes copies it.
 */
package com.bradetec.mf.framework.directory.storage.pse;

import java.io.Serializable;

/**
 * One piece of a stored blob.
 */
public class DSBlobChunk implements Serializable
{
	private static final long serialVersionUID = 0L;

	private byte[] m_bytes;

	public DSBlobChunk(byte[] bytes)
	{
		m_bytes = bytes;
	}

	public byte[] getBytes()
	{
		return m_bytes;
	}
}
