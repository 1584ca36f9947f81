/*
 * Stand-in for the vendor JMS client library, which is not served: the MIME-style header fields
 * of a message part. Not the vendor's code.
 */
package progress.message.jclient;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class Header {
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_ID = "Content-ID";
	private final LinkedHashMap<String, String> m_fields = new LinkedHashMap<String, String>();

	public String getContentType() { return m_fields.get(CONTENT_TYPE); }
	public void setContentType(String contentType) { m_fields.put(CONTENT_TYPE, contentType); }
	public String getContentId() { return m_fields.get(CONTENT_ID); }
	public void setContentId(String contentId) { m_fields.put(CONTENT_ID, contentId); }
	public String getHeaderField(String name) { return m_fields.get(name); }
	public void setHeaderField(String name, String value) { m_fields.put(name, value); }

	/**
	 * All field names, Content-Type and Content-ID among them when set.
	 */
	public Enumeration getHeaderFieldNames() { return Collections.enumeration(m_fields.keySet()); }
}
