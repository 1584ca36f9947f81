package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XML vocabulary a converted message is written in: its namespace and how each element is
 * built.
 */
public interface Schema {
	public String getNamespace();
	public Element createMessageElement(Document doc, MessageType messageType);
	public Element createPartElement(Document doc);
	public Element createBodyElement(Document doc);
	/**
	 * destType is "Queue" or "Topic" for a destination header, otherwise null.
	 */
	public Element createHeaderElement(Document doc, String name, String value, String destType);
	/**
	 * javaType is the value's class name, or null for a String value.
	 */
	public Element createPropertyElement(Document doc, String name, String value, String javaType);
	public String messageLocalName();
	/**
	 * True keeps part content as text instead of parsing it as XML.
	 */
	public boolean useCDATAForPartAndBodyContent();
}
