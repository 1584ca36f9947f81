/*
 * Stand-in for the vendor JMS client library, which is not served: one part of a multipart
 * message, its content either a String or raw bytes. Not the vendor's code.
 */
package progress.message.jclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Part {
	private final Object m_content;
	private final Header m_header;

	public Part(String content, Header header) {
		m_content = content;
		m_header = header;
	}

	public Part(byte[] content, Header header) {
		m_content = content;
		m_header = header;
	}

	public Header getHeader() { return m_header; }

	/**
	 * The String or byte[] the part was made with.
	 */
	public Object getContent() { return m_content; }

	public byte[] getContentBytes() {
		return m_content instanceof String ? ((String)m_content).getBytes() : (byte[])m_content;
	}

	public InputStream getInputStream() { return new ByteArrayInputStream(getContentBytes()); }
}
