/*
 * Turns a DOM document into XML text, and finds the charset named in a content-type header value.
 * Both are stateless static helpers on a class that cannot be instantiated.
 */
package com.bradetec.util.msgutil.impl;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class SerializeUtils {
	private SerializeUtils() {
	}

	public static String serializeAsXml(Document document) throws TransformerException {
		// A default transformer with no output properties set copies the tree as it is into the
		// writer.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return out.toString();
	}

	/**
	 * The charset parameter of a content type, for example "text/xml; charset=ISO-8859-1". Without
	 * one, UTF-8, the default of XML.
	 */
	public static Charset getCharset(String contentType) {
		if (contentType != null) {
			String[] params = contentType.split(";");
			// Starts at 1 because the first piece is the media type itself; for "text/xml;
			// charset=\"ISO-8859-1\"" the second piece gives ISO-8859-1 once the quotes are
			// stripped, and Charset.forName throws for an unknown name instead of falling back.
			for (int i = 1; i < params.length; i++) {
				String param = params[i].trim();
				if (param.regionMatches(true, 0, "charset=", 0, 8)) {
					return Charset.forName(param.substring(8).replace("\"", "").trim());
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
