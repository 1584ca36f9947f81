package com.bradetec.util.msgutil;

import javax.jms.Message;

import org.w3c.dom.Document;

import progress.message.jclient.Part;

/**
 * Converts JMS messages and message parts into XML, as a DOM document or as a string.
 */
public interface JMSMessageToXmlConverter {
	public Document getAsDocument(Message msg) throws ConverterException;
	public Document getAsDocument(Part part) throws ConverterException;
	public String getAsString(Message msg) throws ConverterException;
	public String getAsString(Part part) throws ConverterException;
}
