/*
 * Names the elements for one XML layout of a converted JMS message, all in the URI namespace. The
 * root is esbmsg and carries the message type, alongside part, body, header and property elements.
 * Header elements add destType only when one is given, and property elements carry just name and
 * value.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaEsbmsgImpl implements Schema {

	public static final String URI = "http://msgvendor.example/tools/esbmsg/namespace";

	@Override
	public String getNamespace() {
		return URI;
	}

	@Override
	public Element createMessageElement(Document doc, MessageType messageType) {
		Element elem = doc.createElementNS(URI, "esbmsg");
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
		return newElementNode;
	}

	@Override
    public String messageLocalName() {
		return "esbmsg";
	}

	@Override
    public boolean useCDATAForPartAndBodyContent() {
		return true;
	}
}
