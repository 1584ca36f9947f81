/*
 * The identity is fixed at construction, while the attribute and blob-state maps change in place.
 * All three are serializable, so an element serializes whole. getAttributes returns a view that
 * writes straight into this element's map, so changes made through it show in later reads and in
 * toString.
 */
package com.bradetec.mf.common.config.impl;

import com.bradetec.mf.common.config.IAttributeSet;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.IDirElement;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A directory element: its identity, its attributes and the states of its blob, all kept when the
 * element is serialized.
 */
public class Element implements IDirElement, Serializable {
	private static final long serialVersionUID = 0L;

	private final Identity m_identity;
	private final AttributeSet m_attributes = new AttributeSet();
	// Read and written through Blob.getBlobState / Blob.markBlobState.
	final HashMap m_blobStates = new HashMap();

	public Element (String name, String type, String releaseVersion) {
		m_identity = new Identity(name, type, releaseVersion);
	}

	public IElementIdentity getIdentity() {
		return m_identity;
	}

	public IAttributeSet getAttributes() {
		return m_attributes;
	}

	public String toString() {
		// Prints the identity followed by the raw attribute map, e.g. "/a/b (T, 1.0) {size=3}".
		// Reading m_values directly works because the nested class is private to this one.
		return m_identity + " " + m_attributes.m_values;
	}

	private static final class Identity implements IElementIdentity, Serializable {
		private static final long serialVersionUID = 0L;
		private final String m_name;
		private final String m_type;
		private final String m_releaseVersion;

		Identity (String name, String type, String releaseVersion) {
			m_name = name;
			m_type = type;
			m_releaseVersion = releaseVersion;
		}

		public String getName() {
			return m_name;
		}

		public String getType() {
			return m_type;
		}

		public String getReleaseVersion() {
			return m_releaseVersion;
		}

		public String toString() {
			// A null name, type or version prints as "null" rather than failing.
			return m_name + " (" + m_type + ", " + m_releaseVersion + ")";
		}
	}

	private static final class AttributeSet implements IAttributeSet, Serializable {
		private static final long serialVersionUID = 0L;
		private final HashMap m_values = new HashMap();

		public Object getAttribute(String name) {
			return m_values.get(name);
		}

		/**
		 * Both setters put into the same map, so an Integer and a Long under one name overwrite
		 * each other. A null value is stored as is, and getAttribute then returns null just as for
		 * a name that was never set.
		 */
		public void setIntegerAttribute(String name, Integer value) {
			m_values.put(name, value);
		}

		public void setLongAttribute(String name, Long value) {
			m_values.put(name, value);
		}
	}
}
