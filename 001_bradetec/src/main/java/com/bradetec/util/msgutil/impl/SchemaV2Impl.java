/*
 * Names the elements for a layout whose root carries the message type, in the URI namespace. Of
 * these schemas, only this one writes a property's Java type as a javaType attribute, which the
 * converter fills for non-String values only.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaV2Impl implements Schema {

	public static final String URI = "http://www.parentvendor.example/mq/mqmsg";

	@Override
	public String getNamespace() {
		return URI;
	}

	@Override
	public Element createMessageElement(Document doc, MessageType messageType) {
		Element elem = doc.createElementNS(URI, "sonicmsg");
		elem.setAttribute("type", messageType.toString());
		return elem;
	}

	@Override
	public Element createPartElement(Document doc) {
		return doc.createElementNS(URI, "part");
	}

	@Override
	public Element createBodyElement(Document doc) {
		return doc.createElementNS(URI, "body");
	}

	@Override
	public Element createHeaderElement(Document doc, String name, String value, String destType) {
		Element newElementNode = doc.createElementNS(URI, "header");
		newElementNode.setAttribute("name", name);
		newElementNode.setAttribute("value", value);
		if (destType != null) {
			newElementNode.setAttribute("destType", destType);
		}
		return newElementNode;
	}

	@Override
    public Element createPropertyElement(Document doc, String name, String value, String javaType) {
		Element newElementNode = doc.createElementNS(URI, "property");
		newElementNode.setAttribute("name", name);
		newElementNode.setAttribute("value", value);
		// Absent for String properties, since the converter passes null for them.
		if (javaType != null) {
			newElementNode.setAttribute("javaType", javaType);
		}
		return newElementNode;
	}

	@Override
    public String messageLocalName() {
		return "sonicmsg";
	}

	@Override
    public boolean useCDATAForPartAndBodyContent() {
		return false;
	}
}
