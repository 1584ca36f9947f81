package com.bradetec.mf.framework.directory.storage.pse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header of a stored blob: its chunks in order.
 */
public class DSBlob implements Serializable
{
	private static final long serialVersionUID = 0L;

	private ArrayList m_chunks = new ArrayList();
	private int m_size;

	public void addChunk(DSBlobChunk chunk)
	{
		m_chunks.add(chunk);
		m_size += chunk.getBytes().length;
	}

	/**
	 * The number of chunks.
	 */
	public int getBlobLength()
	{
		return m_chunks.size();
	}

	/**
	 * The number of bytes in all chunks.
	 */
	public int getBlobSize()
	{
		return m_size;
	}

	public DSBlobChunk getBlobChunk(int index)
	{
		return (DSBlobChunk)m_chunks.get(index);
	}
}
