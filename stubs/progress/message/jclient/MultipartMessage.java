/*
 * Stand-in for the vendor JMS client library, which is not served: a message made of parts, in
 * the order they were added. Not the vendor's code.
 */
package progress.message.jclient;

import java.util.ArrayList;

public class MultipartMessage extends BasicMessage {
	private final ArrayList<Part> m_parts = new ArrayList<Part>();

	public void addPart(Part part) { m_parts.add(part); }
	public int getPartCount() { return m_parts.size(); }
	public Part getPart(int index) { return m_parts.get(index); }
	public void clearBody() { m_parts.clear(); }
}
