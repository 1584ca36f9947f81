/*
 * Stand-in for the vendor JMS client library, which is not served: the plainest working message,
 * holding its JMS headers and properties in memory. Not the vendor's code.
 */
package progress.message.jclient;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;

public class BasicMessage implements javax.jms.Message {
	private String m_messageID;
	private long m_timestamp;
	private String m_correlationID;
	private Destination m_replyTo;
	private Destination m_destination;
	private int m_deliveryMode = DEFAULT_DELIVERY_MODE;
	private boolean m_redelivered;
	private String m_type;
	private long m_expiration;
	private long m_deliveryTime;
	private int m_priority = DEFAULT_PRIORITY;
	private final LinkedHashMap<String, Object> m_properties = new LinkedHashMap<String, Object>();

	public String getJMSMessageID() { return m_messageID; }
	public void setJMSMessageID(String id) { m_messageID = id; }
	public long getJMSTimestamp() { return m_timestamp; }
	public void setJMSTimestamp(long timestamp) { m_timestamp = timestamp; }
	public byte[] getJMSCorrelationIDAsBytes() { return m_correlationID == null ? null : m_correlationID.getBytes(); }
	public void setJMSCorrelationIDAsBytes(byte[] id) { m_correlationID = id == null ? null : new String(id); }
	public void setJMSCorrelationID(String id) { m_correlationID = id; }
	public String getJMSCorrelationID() { return m_correlationID; }
	public Destination getJMSReplyTo() { return m_replyTo; }
	public void setJMSReplyTo(Destination replyTo) { m_replyTo = replyTo; }
	public Destination getJMSDestination() { return m_destination; }
	public void setJMSDestination(Destination destination) { m_destination = destination; }
	public int getJMSDeliveryMode() { return m_deliveryMode; }
	public void setJMSDeliveryMode(int mode) { m_deliveryMode = mode; }
	public boolean getJMSRedelivered() { return m_redelivered; }
	public void setJMSRedelivered(boolean redelivered) { m_redelivered = redelivered; }
	public String getJMSType() { return m_type; }
	public void setJMSType(String type) { m_type = type; }
	public long getJMSExpiration() { return m_expiration; }
	public void setJMSExpiration(long expiration) { m_expiration = expiration; }
	public long getJMSDeliveryTime() { return m_deliveryTime; }
	public void setJMSDeliveryTime(long time) { m_deliveryTime = time; }
	public int getJMSPriority() { return m_priority; }
	public void setJMSPriority(int priority) { m_priority = priority; }

	public void clearProperties() { m_properties.clear(); }
	public boolean propertyExists(String name) { return m_properties.containsKey(name); }
	public Object getObjectProperty(String name) { return m_properties.get(name); }
	public Enumeration getPropertyNames() { return Collections.enumeration(m_properties.keySet()); }
	public String getStringProperty(String name) {
		Object value = m_properties.get(name);
		return value == null ? null : value.toString();
	}
	public boolean getBooleanProperty(String name) { return Boolean.parseBoolean(getStringProperty(name)); }
	public byte getByteProperty(String name) throws JMSException { return (byte)number(name).longValue(); }
	public short getShortProperty(String name) throws JMSException { return (short)number(name).longValue(); }
	public int getIntProperty(String name) throws JMSException { return (int)number(name).longValue(); }
	public long getLongProperty(String name) throws JMSException { return number(name).longValue(); }
	public float getFloatProperty(String name) throws JMSException { return number(name).floatValue(); }
	public double getDoubleProperty(String name) throws JMSException { return number(name).doubleValue(); }

	/**
	 * Unlike JMS, which allows only widening reads and throws NumberFormatException for a missing
	 * or unparsable string, this stub reads any Number at any width (a float property read as int
	 * is truncated, 2.7 giving 2) and parses strings as double, so "1.5" read as int gives 1; a
	 * missing property or non-number gives MessageFormatException.
	 */
	private Number number(String name) throws JMSException {
		Object value = m_properties.get(name);
		if (value instanceof Number) {
			return (Number)value;
		}
		try {
			return Double.valueOf(String.valueOf(value));
		} catch (NumberFormatException e) {
			throw new MessageFormatException("Property " + name + " is not a number: " + value);
		}
	}

	public void setBooleanProperty(String name, boolean value) { m_properties.put(name, value); }
	public void setByteProperty(String name, byte value) { m_properties.put(name, value); }
	public void setShortProperty(String name, short value) { m_properties.put(name, value); }
	public void setIntProperty(String name, int value) { m_properties.put(name, value); }
	public void setLongProperty(String name, long value) { m_properties.put(name, value); }
	public void setFloatProperty(String name, float value) { m_properties.put(name, value); }
	public void setDoubleProperty(String name, double value) { m_properties.put(name, value); }
	public void setStringProperty(String name, String value) { m_properties.put(name, value); }
	/**
	 * JMS accepts only primitive wrappers and String here, and refuses property writes on a
	 * received message; this stub stores any object at any time.
	 */
	public void setObjectProperty(String name, Object value) { m_properties.put(name, value); }

	/**
	 * Does nothing here, while JMS acknowledges the session's consumed messages in
	 * client-acknowledge mode.
	 */
	public void acknowledge() { }
	public void clearBody() { }

	/**
	 * For a plain message with no body, JMS returns null for any class and isBodyAssignableTo
	 * gives true; this stub throws and gives false.
	 */
	public <T> T getBody(Class<T> c) throws JMSException {
		throw new MessageFormatException("This message has no body");
	}

	public boolean isBodyAssignableTo(Class c) {
		return false;
	}
}
