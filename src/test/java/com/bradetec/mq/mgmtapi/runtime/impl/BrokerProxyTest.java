/*
 * Drives BrokerProxy against a BrokerBean registered in an in-process MBeanServer, reached through
 * a JMSConnectorClient built on that server. One test covers attribute reads and writes, metric
 * switching, dropping connections, notifications and stop. The other checks that a failing JMX
 * call reaches the caller as ProxyRuntimeException.
 */
package com.bradetec.mq.mgmtapi.runtime.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.bradetec.mq.mgmtapi.runtime.IBrokerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.*;

import org.junit.jupiter.api.Test;

import standin.broker.BrokerBean;

class BrokerProxyTest {
	/**
	 * Identity carrying only a name; record equality by name lets the returned metrics be compared
	 * with the ones passed in.
	 */
	record MetricId(String name) implements IMetricIdentity {}

	/**
	 * JUnit makes a new instance per test, so each test has its own server and can register the
	 * same ObjectName again.
	 */
	private final MBeanServer m_server = MBeanServerFactory.newMBeanServer();
	private final JMSConnectorClient m_client = new JMSConnectorClient(m_server);

	private IBrokerProxy proxy(BrokerBean bean) throws Exception {
		ObjectName name = new ObjectName("Domain1.mgmt:ID=broker1");
		m_server.registerMBean(bean, name);
		return new BrokerProxy(m_client, name);
	}

	@Test
	void readsSetsAndInvokesThroughTheConnector() throws Exception {
		BrokerBean bean = new BrokerBean("Broker1");
		bean.addConnection("conn-a");
		bean.addConnection("conn-b");
		IBrokerProxy broker = proxy(bean);

		assertEquals("Broker1", broker.getBrokerName());
		// A new bean reports state 1 as a Short.
		assertEquals(Short.valueOf((short)1), broker.getState());
		assertTrue(broker.getUptime() >= 0);

		broker.setTraceMask(5);
		assertEquals(5, broker.getTraceMask());
		AttributeList set = new AttributeList();
		set.add(new Attribute("MetricsRefreshInterval", 90));
		broker.setAttributes(set);
		// Attributes come back in the order asked, so index 0 is MetricsRefreshInterval.
		AttributeList read = broker.getAttributes(new String[] { "MetricsRefreshInterval", "BrokerName" });
		assertEquals(90, ((Attribute)read.get(0)).getValue());

		IMetricIdentity[] ids = { new MetricId("broker.bytes"), new MetricId("broker.msgs") };
		broker.enableMetrics(ids);
		broker.disableMetrics(new IMetricIdentity[] { ids[1] });
		// Of the two enabled metrics, disabling the second leaves only the first among the ids
		// queried.
		assertEquals(Arrays.asList(ids[0]), Arrays.asList(broker.getEnabledMetrics(ids)));

		broker.dropConnections(new ArrayList<>(List.of("conn-a")));
		// After conn-a is dropped, only conn-b matches "conn".
		assertEquals(List.of("conn-b"), broker.getConnections("conn"));

		List<Notification> received = new ArrayList<>();
		// Registered before stop, so stop's single notification is received.
		broker.addNotificationListener((n, handback) -> received.add(n), null, null);
		broker.stop();
		assertEquals("Stopped", broker.getStateString());
		assertEquals(1, received.size());
	}

	@Test
	void failuresReachTheCallerAsProxyRuntimeException() throws Exception {
		// No MBean is registered under this name, so each call fails and the cause is
		// InstanceNotFoundException.
		IBrokerProxy missing = new BrokerProxy(m_client, new ObjectName("Domain1.mgmt:ID=none"));
		ProxyRuntimeException e = assertThrows(ProxyRuntimeException.class, missing::getBrokerName);
		assertInstanceOf(InstanceNotFoundException.class, e.getCause());
		assertThrows(ProxyRuntimeException.class, () -> missing.enableMetrics(new IMetricIdentity[0]));
	}
}
