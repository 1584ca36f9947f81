package com.bradetec.mf.common.config.impl;

/**
 * Blob states kept on the element a blob is attached to, by state name.
 */
public final class Blob {
	private Blob() {
	}

	/**
	 * Returns null when the state was never marked.
	 */
	public static Object getBlobState(Element element, String stateName) {
		return element.m_blobStates.get(stateName);
	}

	public static void markBlobState(Element element, Object state, String stateName) {
		element.m_blobStates.put(stateName, state);
	}
}
