/*
 * Checks the XML that JMSMessageToXmlConverterImpl produces for text, XML and multipart messages
 * and for a single Part, both as a string and as a DOM Document. The default converter's output is
 * read with SchemaV2Impl names. A converter built with a namespace URI uses the matching schema,
 * whose root element has its own local name. String checks look for attribute fragments, so they
 * depend on attribute names and values but not on their order.
 */
package com.bradetec.util.msgutil.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.JMSMessageToXmlConverter;

import java.nio.charset.StandardCharsets;

import javax.jms.Queue;
import javax.jms.Topic;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import progress.message.jclient.*;

class JMSMessageToXmlConverterImplTest {
	private final JMSMessageToXmlConverter m_converter = new JMSMessageToXmlConverterImpl();

	@Test
	void textMessageKeepsHeadersPropertiesAndBody() throws Exception {
		BasicTextMessage msg = new BasicTextMessage();
		// Queue and Topic each have one abstract method, so a lambda can serve as the destination;
		// the output reports its name and destType.
		msg.setJMSDestination((Queue)() -> "SampleQ1");
		msg.setJMSMessageID("ID:1");
		msg.setIntProperty("count", 5);
		msg.setStringProperty("region", "north");
		// The angle brackets in the text come out escaped in the string form.
		msg.setText("hello <world>");
		String xml = m_converter.getAsString(msg);
		assertTrue(xml.contains("type=\"TEXT_MESSAGE\""), xml);
		assertTrue(xml.contains("destType=\"Queue\"") && xml.contains("value=\"SampleQ1\""), xml);
		assertTrue(xml.contains("name=\"JMSMessageID\"") && xml.contains("value=\"ID:1\""), xml);
		// An int property is written with javaType java.lang.Integer.
		assertTrue(xml.contains("javaType=\"java.lang.Integer\"") && xml.contains("name=\"region\""), xml);
		assertTrue(xml.contains("content-type=\"text/plain\">hello &lt;world&gt;</"), xml);
	}

	@Test
	void xmlMessageBodyIsEmbeddedAsXml() throws Exception {
		XMLMessage msg = new XMLMessage();
		msg.setJMSDestination((Topic)() -> "news");
		// The body is parsed and embedded as elements, so the order's id attribute can be read
		// from the DOM.
		msg.setText("<order id=\"7\"/>");
		Document doc = m_converter.getAsDocument(msg);
		Element root = doc.getDocumentElement();
		assertEquals("XML_MESSAGE", root.getAttribute("type"));
		Element order = (Element)root.getElementsByTagName("order").item(0);
		assertEquals("7", order.getAttribute("id"));
		assertTrue(m_converter.getAsString(msg).contains("destType=\"Topic\""));
		// With a leading comment, the first child of body is still the order element.
		msg.setText("<!-- leading comment --><order id=\"8\"/>");
		Element body = (Element)m_converter.getAsDocument(msg).getDocumentElement().getElementsByTagNameNS(SchemaV2Impl.URI, "body").item(0);
		assertEquals("order", body.getFirstChild().getNodeName());
	}

	@Test
	void multipartMessageHasOnePartElementPerPart() throws Exception {
		MultipartMessage msg = new MultipartMessage();
		msg.setStringProperty("kind", "batch");
		Header text = new Header();
		text.setContentType("text/plain");
		text.setContentId("p1");
		Header xml = new Header();
		xml.setContentType("text/xml");
		// A custom header field becomes an attribute of the part element, as content-id does for
		// the first part.
		xml.setHeaderField("X-Origin", "test");
		msg.addPart(new Part("plain words", text));
		// A processing instruction comes before the root; the second part's first child is still
		// the item element.
		msg.addPart(new Part("<?xml-stylesheet href=\"a.xsl\"?><item>1</item>", xml));
		Document doc = m_converter.getAsDocument(msg);
		assertEquals("MULTI_PART_MESSAGE", doc.getDocumentElement().getAttribute("type"));
		Element first = (Element)doc.getElementsByTagNameNS(SchemaV2Impl.URI, "part").item(0);
		Element second = (Element)doc.getElementsByTagNameNS(SchemaV2Impl.URI, "part").item(1);
		assertEquals("plain words", first.getTextContent());
		assertEquals("p1", first.getAttribute("content-id"));
		assertEquals("item", second.getFirstChild().getNodeName());
		assertEquals("test", second.getAttribute("X-Origin"));
	}

	@Test
	void schemaIsChosenByUriAndAnUnknownUriFails() throws Exception {
		BasicTextMessage msg = new BasicTextMessage();
		msg.setText("t");
		// SchemaV1Impl's root is sbmsg and SchemaEsbmsgImpl's is esbmsg.
		assertEquals("sbmsg", new JMSMessageToXmlConverterImpl(SchemaV1Impl.URI).getAsDocument(msg).getDocumentElement().getLocalName());
		assertEquals("esbmsg", new JMSMessageToXmlConverterImpl(SchemaEsbmsgImpl.URI).getAsDocument(msg).getDocumentElement().getLocalName());
		for (Schema schema : new Schema[] { new SchemaV1Impl(), new SchemaV2Impl(), new SchemaEsbmsgImpl() }) {
			Element root = new JMSMessageToXmlConverterImpl(schema.getNamespace()).getAsDocument(msg).getDocumentElement();
			assertEquals(schema.messageLocalName(), root.getLocalName());
		}
		// An unknown URI fails only when converting, not when the converter is built.
		assertThrows(ConverterException.class, () -> new JMSMessageToXmlConverterImpl("urn:none").getAsDocument(msg));
	}

	@Test
	void partIsDecodedWithTheCharsetOfItsContentType() throws Exception {
		Header header = new Header();
		header.setContentType("text/xml; charset=ISO-8859-1");
		// The bytes are ISO-8859-1, where é is a single byte; they decode correctly only with the
		// charset named in the content type, which the string output keeps whole.
		Part part = new Part("<name>caf\u00e9</name>".getBytes(StandardCharsets.ISO_8859_1), header);
		Document doc = m_converter.getAsDocument(part);
		assertEquals("caf\u00e9", doc.getElementsByTagName("name").item(0).getTextContent());
		assertTrue(m_converter.getAsString(part).contains("content-type=\"text/xml; charset=ISO-8859-1\""));
	}
}
