/*
 * Stand-in for the object database library that is not served: a small working replacement with
 * only the members the storage calls. Not the vendor's code.
 */
package com.odi.util.query;

import com.odi.util.OSTreeSet;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query of the form: accessor() == "value".
 */
public class Query {
	private static final Pattern EQUALS = Pattern.compile("\\s*(\\S+)\\s*==\\s*\"(.*)\"\\s*");

	private final String m_attribute;
	private final String m_value;

	public Query(Class elementClass, String expression) {
		Matcher matcher = EQUALS.matcher(expression);
		if (!matcher.matches())
			throw new IllegalArgumentException("Unsupported query: " + expression);
		m_attribute = matcher.group(1);
		m_value = matcher.group(2);
	}

	public Iterator iterator(OSTreeSet set) {
		return set.select(m_attribute, m_value);
	}
}
