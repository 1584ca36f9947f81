/*
 * Names the elements for the sbmsg layout of a converted JMS message in the URI namespace, with
 * root sbmsg carrying the message type attribute.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaV1Impl implements Schema {

	public static final String URI = "http://www.msgvendor.example/esbmsg/message";

	@Override
	public String getNamespace() {
		return URI;
	}

	@Override
	public Element createMessageElement(Document doc, MessageType messageType) {
		Element elem = doc.createElementNS(URI, "sbmsg");
		elem.setAttribute("type", messageType.toString());
		return elem;
	}

	@Override
	public Element createPartElement(Document doc) {
		return doc.createElementNS(URI, "part");
	}

	@Override
	public Element createBodyElement(Document doc) {
		// The body element uses the local name part, so in this layout bodies and parts share one
		// element name.
		return doc.createElementNS(URI, "part");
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
		// Properties are written as header elements with name and value and no destType, so they
		// share the header element name here.
		return createHeaderElement(doc, name, value, null);
	}

	@Override
    public String messageLocalName() {
		return "sbmsg";
	}

	@Override
    public boolean useCDATAForPartAndBodyContent() {
		return true;
	}
}
