/*
 * Returns a new namespace-aware DOM builder on each call, so callers never share a
 * DocumentBuilder, which is not thread-safe. ParserConfigurationException propagates unchanged.
 */
package com.bradetec.util.msgutil.impl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Creates the DOM builders the converter uses.
 */
public final class BuilderFactory {
	private BuilderFactory() {
	}

	public static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}
}
