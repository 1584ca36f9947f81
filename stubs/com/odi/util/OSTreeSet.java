/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi.util;

import com.odi.Database;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A set of objects ordered by its primary index, the value of one of their accessor methods such
 * as "getName()". Further indexes, added by accessor name, speed up queries on that accessor.
 */
public class OSTreeSet implements Serializable {
	private static final long serialVersionUID = 0L;

	private final String m_primaryAttribute;
	private TreeMap m_primary = new TreeMap();
	// accessor name -> (accessor value -> list of the objects that have it)
	private HashMap m_indexes = new HashMap();

	public OSTreeSet(Database database, Class elementClass, String primaryAttribute) {
		m_primaryAttribute = primaryAttribute;
	}

	/**
	 * Returns false, changing nothing, when an object with the same primary key is held.
	 */
	public boolean add(Object object) {
		Object key = value(object, m_primaryAttribute);
		if (m_primary.containsKey(key))
			return false;
		m_primary.put(key, object);
		Iterator attributes = m_indexes.keySet().iterator();
		while (attributes.hasNext())
			index((String)attributes.next(), object);
		return true;
	}

	public boolean remove(Object object) {
		if (object == null)
			return false;
		Object key = value(object, m_primaryAttribute);
		if (m_primary.get(key) != object)
			return false;
		m_primary.remove(key);
		Iterator attributes = m_indexes.keySet().iterator();
		while (attributes.hasNext()) {
			String attribute = (String)attributes.next();
			ArrayList same = (ArrayList)((HashMap)m_indexes.get(attribute)).get(value(object, attribute));
			if (same != null)
				same.remove(object);
		}
		return true;
	}

	public Object getFromPrimaryIndex(Object key) {
		return m_primary.get(key);
	}

	public void addIndex(Class elementClass, String attribute) {
		if (m_indexes.containsKey(attribute))
			return;
		m_indexes.put(attribute, new HashMap());
		Iterator objects = m_primary.values().iterator();
		while (objects.hasNext())
			index(attribute, objects.next());
	}

	/**
	 * Iterates over a copy, in primary key order, so the set may change meanwhile.
	 */
	public Iterator iterator() {
		return new ArrayList(m_primary.values()).iterator();
	}

	/**
	 * The objects whose accessor gives the value, through the index on it when there is one.
	 */
	public Iterator select(String attribute, Object value) {
		HashMap index = (HashMap)m_indexes.get(attribute);
		if (index != null) {
			ArrayList same = (ArrayList)index.get(value);
			return same == null ? new ArrayList().iterator() : new ArrayList(same).iterator();
		}
		ArrayList selected = new ArrayList();
		Iterator objects = m_primary.values().iterator();
		while (objects.hasNext()) {
			Object object = objects.next();
			Object objectValue = value(object, attribute);
			if (value == null ? objectValue == null : value.equals(objectValue))
				selected.add(object);
		}
		return selected.iterator();
	}

	/**
	 * Takes the contents of the other set; used when a transaction is aborted.
	 */
	public void restore(OSTreeSet saved) {
		m_primary = saved.m_primary;
		m_indexes = saved.m_indexes;
	}

	public String toString() {
		return "OSTreeSet of " + m_primary.size() + " by " + m_primaryAttribute + ", indexes " + m_indexes.keySet();
	}

	private void index(String attribute, Object object) {
		HashMap index = (HashMap)m_indexes.get(attribute);
		Object key = value(object, attribute);
		ArrayList same = (ArrayList)index.get(key);
		if (same == null)
			index.put(key, same = new ArrayList());
		same.add(object);
	}

	private static Object value(Object object, String attribute) {
		String methodName = attribute.endsWith("()") ? attribute.substring(0, attribute.length() - 2) : attribute;
		try {
			Method method = object.getClass().getMethod(methodName);
			return method.invoke(object);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + attribute + " of " + object, e);
		}
	}
}
