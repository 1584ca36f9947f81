/*
 * Pass-through over one MBeanServerConnection. Each method hands its arguments to the connection's
 * method of the same name and returns its result unchanged, so JMException and IOException reach
 * the caller as thrown. The connection, set only in the constructor, is the only state, and all
 * calls on one instance share it.
 */
package com.bradetec.mf.jmx.client;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Client side of a management connection: each call is forwarded to the MBean server connection
 * it was connected to.
 */
public class JMSConnectorClient {
	private MBeanServerConnection m_connection;

	public JMSConnectorClient (MBeanServerConnection connection) {
		m_connection = connection;
	}

	public Object getAttribute(ObjectName name, String attribute) throws JMException, IOException {
		return m_connection.getAttribute(name, attribute);
	}

	/**
	 * As with any MBeanServerConnection, the returned list can hold fewer attributes than were
	 * named, because attributes that fail are left out instead of throwing.
	 */
	public AttributeList getAttributes(ObjectName name, String[] attributes) throws JMException, IOException {
		return m_connection.getAttributes(name, attributes);
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws JMException, IOException {
		m_connection.setAttribute(name, attribute);
	}

	/**
	 * The returned list holds only the attributes the server actually set, which may be fewer than
	 * were passed.
	 */
	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws JMException, IOException {
		return m_connection.setAttributes(name, attributes);
	}

	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws JMException, IOException {
		return m_connection.invoke(name, operationName, params, signature);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
										Object handback) throws JMException, IOException {
		m_connection.addNotificationListener(name, listener, filter, handback);
	}

	/**
	 * The two-argument JMX remove drops every registration of this listener on the bean, whatever
	 * filter and handback it was added with.
	 */
	public void removeNotificationListener(ObjectName name, NotificationListener listener) throws JMException, IOException {
		m_connection.removeNotificationListener(name, listener);
	}
}
