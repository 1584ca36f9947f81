/*
 * Stand-in for the vendor JMS client library, which is not served: a text message kept in
 * memory. Not the vendor's code.
 */
package progress.message.jclient;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

public class BasicTextMessage extends BasicMessage implements javax.jms.TextMessage {
	private String m_text;

	public void setText(String text) { m_text = text; }
	public String getText() { return m_text; }
	public void clearBody() { m_text = null; }

	public <T> T getBody(Class<T> c) throws JMSException {
		if (!isBodyAssignableTo(c)) {
			throw new MessageFormatException("The body is a String, not " + c.getName());
		}
		return c.cast(m_text);
	}

	public boolean isBodyAssignableTo(Class c) {
		return c.isAssignableFrom(String.class);
	}
}
