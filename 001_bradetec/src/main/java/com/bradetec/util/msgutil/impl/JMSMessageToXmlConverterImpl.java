/*
 * Turns a JMS message, or one part of a multipart message, into a DOM document whose element names
 * come from a schema object, and can serialize that document to an XML string. Each public method
 * calls one of two private convert methods. These build a root element through the schema, then
 * attach JMS headers, message properties, and either part elements or a body element. Content is
 * parsed as XML and imported when possible, otherwise stored as text. The builder and schema are
 * created once and reused by every conversion, so an instance should serve one thread at a time,
 * since a DocumentBuilder is not meant for concurrent use.
 */
package com.bradetec.util.msgutil.impl;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.JMSMessageToXmlConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import progress.message.jclient.Header;
import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;
import progress.message.jclient.XMLMessage;

@SuppressWarnings({ "rawtypes" })
public class JMSMessageToXmlConverterImpl implements JMSMessageToXmlConverter {

  // instance attributes
  private DocumentBuilder m_builder;
  // Supplies every element name and the namespace, and decides whether part content is kept as
  // text.
  private Schema m_schema;

  // instance methods
  public JMSMessageToXmlConverterImpl() {
    // If the builder cannot be created, construction fails with the cause.
    try {
      m_builder = BuilderFactory.newBuilder();
      m_schema = SchemaFactory.newSchema();
     } catch (Exception e) {
        // Wrapped in an unchecked exception because this constructor declares none, unlike the URI
        // constructor.
        throw new IllegalStateException("Not able to create the converter", e);
     }
  }

  public JMSMessageToXmlConverterImpl(String schemaURI) throws ConverterException {
    // If the builder or schema cannot be created, for example for an unknown URI, construction
    // fails with the cause.
    try {
      m_builder = BuilderFactory.newBuilder();
      m_schema = SchemaFactory.newSchema(schemaURI);
     } catch (Exception e) {
        throw new ConverterException("Not able to create the converter", e);
     }
  }

  @Override
public Document getAsDocument(Message msg) throws ConverterException {
    Document retVal = null;
    try {
      // Any failure in conversion, including JMS accessor errors, is rethrown as a
      // ConverterException carrying the cause.
      retVal = convert(msg);
    } catch (Exception e) {
      throw new ConverterException("Not able to get Document representation of Message", e);
    }
    return retVal;
  }

  @Override
public Document getAsDocument(Part part) throws ConverterException {
    Document retVal = null;
    try {
      retVal = convert(part);
    } catch (Exception e) {
      throw new ConverterException("Not able to get Document representation of Part", e);
    }
    return retVal;
  }

  @Override
public String getAsString(Message msg) throws ConverterException {
    String retVal = null;
    try {
      Document document = convert(msg);
      // Serialization errors are wrapped the same way as conversion errors.
      retVal = SerializeUtils.serializeAsXml(document);
    } catch (Exception e) {
      throw new ConverterException("Not able to get String representation of Message", e);
    }
    return retVal;
  }

  @Override
public String getAsString(Part part) throws ConverterException {
    String retVal = null;
    try {
      Document document = convert(part);
      retVal = SerializeUtils.serializeAsXml(document);
    } catch (Exception e) {
      throw new ConverterException("Not able to get String representation of Part", e);
    }
    return retVal;
  }
  
  // The part element itself is the root, so a lone part carries no JMS headers or properties, only
  // its content and part-header attributes.
  private Document convert(Part part) throws Exception {
    Document partDoc = m_builder.newDocument();
    Element msgPart = m_schema.createPartElement(partDoc);
	partDoc.appendChild(msgPart);
	setPartType(msgPart, part);
	
	return partDoc;
  }

  // The multipart test comes first, and the XML test precedes the text test, so an XMLMessage that
  // is also a TextMessage is labelled XML and its body gets text/xml.
  private Document convert(Message msg) throws Exception {
    Document msgDocument = m_builder.newDocument();

    if (msg instanceof MultipartMessage) {
      Element msgElement = m_schema.createMessageElement(msgDocument, MessageType.MULTI_PART_MESSAGE);
      msgDocument.appendChild(msgElement);
      
      // Must follow appendChild above, because setHeaders and setProperties attach to the
      // document's first child.
      setHeaders(msgDocument, msg);
      setProperties(msgDocument, msg);
      MultipartMessage mpm = (MultipartMessage) msg;

      // get the parts doc
      for (int i = 0; i < mpm.getPartCount(); ++i) {
    	
		// Parts are written in index order, and a message with zero parts yields a root holding
		// only headers and properties.
		Element msgPart = m_schema.createPartElement(msgDocument);
		msgElement.appendChild(msgPart);
      
        Part part = mpm.getPart(i);
        setPartType(msgPart, part);
      }
    } else if (msg instanceof XMLMessage) {
      Element msgElement = m_schema.createMessageElement(msgDocument, MessageType.XML_MESSAGE);
      msgDocument.appendChild(msgElement);
    	
      setHeaders(msgDocument, msg);
      setProperties(msgDocument, msg);

      Element bodyPart = m_schema.createBodyElement(msgDocument);
      msgElement.appendChild(bodyPart);
    	
      setBodyType(bodyPart, ((XMLMessage) msg).getText(), "text/xml");
    } else if (msg instanceof TextMessage) {
      Element msgElement = m_schema.createMessageElement(msgDocument, MessageType.TEXT_MESSAGE);
      msgDocument.appendChild(msgElement);

      setHeaders(msgDocument, msg);
      setProperties(msgDocument, msg);  
      Element bodyPart = m_schema.createBodyElement(msgDocument);
      msgElement.appendChild(bodyPart);
    
      setBodyType(bodyPart, ((TextMessage) msg).getText(), "text/plain");
    } else {
      // Other message types get no message element: the body element is the root, headers and
      // properties sit under it, and no content is written.
      Element msgElement = m_schema.createBodyElement(msgDocument);
      msgDocument.appendChild(msgElement);

      setHeaders(msgDocument, msg);
      setProperties(msgDocument, msg);
    }

    return msgDocument;
  }

  // Headers come from a HashMap, so the order of header elements in the output is not fixed.
  private void setHeaders(Document msgDocument, Message msg) throws Exception {
    Element msgElement = (Element) msgDocument.getFirstChild();

    HashMap<String, Object> jmsProperties = getJMSProperties(msg);
    Iterator<String> keys = jmsProperties.keySet().iterator();
    while (keys.hasNext()) {
      String hdrName = keys.next();
      Object valueObj = jmsProperties.get(hdrName);
      
      if (valueObj == null) {
    	  continue;
      }
      
      String destType = null;
      String value = null;
      // A reply-to queue named ORDERS becomes name=JMSReplyTo, value=ORDERS, destType=Queue, while
      // a destination that is neither Queue nor Topic falls to toString with no destType.
      if (valueObj instanceof Queue) {
    	  destType = "Queue";
    	  value = ((Queue) valueObj).getQueueName();
      } else if (valueObj instanceof Topic) {
    	  destType = "Topic";
    	  value = ((Topic) valueObj).getTopicName();
      } else {
    	  value = valueObj.toString();
      }
      Element newElementNode = m_schema.createHeaderElement(msgDocument, hdrName, value, destType);
      
      msgElement.appendChild(newElementNode);
    }
  }

    @SuppressWarnings("unchecked")
	private void setProperties(Document msgDocument, Message msg) throws Exception {
    Element msgElement = (Element) msgDocument.getFirstChild();

    Enumeration iter = msg.getPropertyNames();
    while (iter.hasMoreElements()) {
      String hdrName = (String) iter.nextElement();
      Object hdrObj = msg.getObjectProperty(hdrName);
      String value = (hdrObj == null) ? null : hdrObj.toString();
      // Null and empty values are dropped, so a property set to "" leaves no element.
      if (value != null && value.length() != 0) {
    	  String jclz = null;
    	  // An Integer 5 gives value "5" and type java.lang.Integer, while a String gives type
    	  // null, which each schema may write or ignore.
    	  if (!(hdrObj instanceof String)) {
    		  jclz = hdrObj.getClass().getName();
    	  }

    	  Element newElementNode = m_schema.createPropertyElement(msgDocument, hdrName, value, jclz);

    	  msgElement.appendChild(newElementNode);
      }
    }
  }

  // The part element must already belong to the target document, because new nodes are created
  // from its owner document.
  private void setPartType(Element msgPart, Part part) throws Exception {
    Document document = msgPart.getOwnerDocument();
      
    // A text/plain part, or any part when the schema asks for text content, becomes one text node.
    // Otherwise the content is parsed as XML and the parsed document's root element is imported.
    // Content that fails to parse falls back to text.
    if (part.getHeader().getContentType().equals("text/plain")) {
      Node valueNode = document.createTextNode(coercePartContentToString(part));
      msgPart.appendChild(valueNode);
    } else if (m_schema.useCDATAForPartAndBodyContent()) {
      Node valueNode = document.createTextNode(coercePartContentToString(part));
      msgPart.appendChild(valueNode);
    } else {
      try {
        // A text/xml part holding <a>1</a> becomes an imported <a> element, while plain words fail
        // to parse and become text.
        Document inner = m_builder.parse(coercePartContentToUTF8InputStream(part));
        msgPart.appendChild(document.importNode(inner.getDocumentElement(), true));
      } catch (Exception e) {
        Node valueNode = document.createTextNode(coercePartContentToString(part));
        msgPart.appendChild(valueNode);
      }
    }

    Header hdr = part.getHeader();
    Enumeration it = hdr.getHeaderFieldNames();

    // Content-ID and Content-Type come from the typed getters, and the loop skips those raw fields
    // so they are not written twice. The name check is case-sensitive.
    if (hdr.getContentId() != null) {
      msgPart.setAttribute("content-id", hdr.getContentId());
    }
    if (hdr.getContentType() != null) {
      msgPart.setAttribute("content-type", hdr.getContentType());
    }

    while (it.hasMoreElements()) {
      String headerName = it.nextElement().toString();
      String headerVal = hdr.getHeaderField(headerName);
      if (headerName != null && headerVal != null && !"Content-ID".equals(headerName) && !"Content-Type".equals(headerName)) {
        msgPart.setAttribute(headerName, headerVal);
      }
    }
  }

  private String coercePartContentToString(Part part) {
    Object content = part.getContent();
    if (content instanceof String) {
      return (String) content;
    } else {
      // Non-String content is rebuilt with the platform default charset, not the one named in the
      // content type.
      return new String(part.getContentBytes());
    }
  }

  // The parser always gets UTF-8 bytes. With ISO-8859-1 declared, byte 0xE9 is decoded to é and
  // re-encoded as 0xC3 0xA9, while UTF-8 bytes are streamed untouched.
  private InputStream coercePartContentToUTF8InputStream(Part part) throws Exception {
    Object content = part.getContent();

    if (content instanceof String) {
      return new ByteArrayInputStream(((String) content).getBytes("UTF-8"));
    } else {
      Charset ctCharset = SerializeUtils.getCharset(part.getHeader().getContentType());
      if (utf8CompatibleCharset(ctCharset)) {
        return part.getInputStream();
      } else {
        String decodedContent = new String(part.getContentBytes(), ctCharset.name());
        return new ByteArrayInputStream(decodedContent.getBytes("UTF-8"));
      }
    }
  }

  // Charset.compareTo orders by canonical name ignoring case, so this holds only for UTF-8 itself.
  private boolean utf8CompatibleCharset(Charset charset) {
    return (charset.compareTo(Charset.forName("utf-8"))) == 0;
  }

  // The schema's text flag is not consulted here: text/plain is always stored as text, anything
  // else is tried as XML, and the content-type attribute is always set.
  private void setBodyType(Element msgBody, String content, String contentType) throws Exception {
    Document document = msgBody.getOwnerDocument();
    
    if (contentType.equals("text/plain")) {
      Node valueNode = document.createTextNode(content);
      msgBody.appendChild(valueNode);
    } else {
      try {
        Document inner = m_builder.parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
        msgBody.appendChild(document.importNode(inner.getDocumentElement(), true));
      } catch (Exception e) {
        Node valueNode = document.createTextNode(content);
        msgBody.appendChild(valueNode);
      }
    }
    msgBody.setAttribute("content-type", contentType);
  }

  // Primitive headers are always present as strings, such as JMSPriority "4". Object headers are
  // added only when non-null, and destinations stay objects so setHeaders can tell queues from
  // topics.
  @SuppressWarnings("deprecation")
private HashMap<String, Object>  getJMSProperties(Message msg) throws JMSException {
    HashMap<String, Object>  headers = new HashMap<String, Object> ();

    if (msg.getJMSDestination() != null) {
      headers.put("JMSDestination", msg.getJMSDestination());
    }
    headers.put("JMSDeliveryMode", Integer.valueOf(msg.getJMSDeliveryMode()).toString());
    if (msg.getJMSMessageID() != null) {
      headers.put("JMSMessageID", msg.getJMSMessageID());
    }
    headers.put("JMSTimestamp", Long.valueOf(msg.getJMSTimestamp()).toString());
    if (msg.getJMSCorrelationID() != null) {
      headers.put("JMSCorrelationID", msg.getJMSCorrelationID());
    }
    if (msg.getJMSReplyTo() != null) {
      headers.put("JMSReplyTo", msg.getJMSReplyTo());
    }
    headers.put("JMSRedelivered", Boolean.valueOf(msg.getJMSRedelivered()).toString());
    headers.put("JMSExpiration", Long.valueOf(msg.getJMSExpiration()).toString());
    headers.put("JMSPriority", Integer.valueOf(msg.getJMSPriority()).toString());

    return headers;
  }
}
