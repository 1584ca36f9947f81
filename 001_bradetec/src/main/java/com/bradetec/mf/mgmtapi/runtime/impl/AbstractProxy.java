package com.bradetec.mf.mgmtapi.runtime.impl;

import com.bradetec.mf.jmx.client.JMSConnectorClient;

import javax.management.ObjectName;

/**
 * Base of the management proxies: the connector to call through and the bean name to call on.
 */
public abstract class AbstractProxy {
	protected final JMSConnectorClient m_connector;
	protected final ObjectName m_objectName;

	protected AbstractProxy (JMSConnectorClient connector, ObjectName objectName) {
		m_connector = connector;
		m_objectName = objectName;
	}
}
