/*
 * Stand-in for the message broker and its management container, a server that can't be had here:
 * a plain JMX bean under the broker's attribute and operation names. It keeps the attributes and a
 * little broker state (running or not, enabled metrics and alerts, queues, connections, durable
 * subscriptions) and answers the operations from that state; the rest answer empty.
 */
package standin.broker;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

public class BrokerBean extends NotificationBroadcasterSupport implements DynamicMBean {
	/**
	 * Every operation as "returnType name(signature)", exactly as the broker proxy invokes it.
	 */
	private static final String[] OPERATIONS = {
		"void activateWaitingBroker()",
		"void cancelReliableSequences(java.util.ArrayList)",
		"void clearDuplicateDetectionData()",
		"void clearError()",
		"void closeBrowser(com.bradetec.mq.common.runtime.IBrowseToken)",
		"void commitPreparedXABranches([Ljava.lang.Integer;)",
		"com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseToken(java.lang.String,java.lang.String,java.lang.String,java.lang.Boolean,java.lang.Boolean)",
		"com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseTokenFromDSD(com.bradetec.mq.common.runtime.IDurableSubscriptionData,java.lang.Boolean)",
		"com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderToken(java.lang.String,java.lang.String,java.lang.String,java.lang.Boolean,java.lang.String)",
		"com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderTokenDSD(com.bradetec.mq.common.runtime.IDurableSubscriptionData,java.lang.String)",
		"void deleteDurableSubscriptions(java.lang.String,java.util.ArrayList)",
		"void deleteGlobalQueueAdvertisements(java.util.ArrayList)",
		"void deleteQueueMessages(java.util.ArrayList)",
		"void deleteRemoteSubscriptions(java.util.ArrayList)",
		"void disableAlerts([Lcom.bradetec.mf.common.metrics.IAlert;)",
		"void disableMetrics([Lcom.bradetec.mf.common.metrics.IMetricIdentity;)",
		"void dropConnections(java.util.ArrayList)",
		"void enableAlerts([Lcom.bradetec.mf.common.metrics.IAlert;)",
		"void enableMetrics([Lcom.bradetec.mf.common.metrics.IMetricIdentity;)",
		"void forceCRLUpdate(java.lang.String)",
		"com.bradetec.mf.common.metrics.IMetricIdentity[] getActiveMetrics([Lcom.bradetec.mf.common.metrics.IMetricIdentity;)",
		"java.util.ArrayList getBrowseMessages(com.bradetec.mq.common.runtime.IBrowseToken,java.lang.Integer)",
		"java.util.ArrayList getConnectionMemberDetails(java.util.ArrayList)",
		"com.bradetec.mq.common.runtime.IConnectionMemberDetails getConnectionMemberDetails(java.lang.Long)",
		"java.util.ArrayList getConnections(java.lang.String)",
		"java.util.ArrayList getConnectionTree(java.util.ArrayList,java.lang.Integer)",
		"java.lang.String[] getCRLList()",
		"java.util.ArrayList getDurableSubscriptions(java.lang.String)",
		"com.bradetec.mf.common.metrics.IAlert[] getEnabledAlerts([Lcom.bradetec.mf.common.metrics.IMetricIdentity;)",
		"com.bradetec.mf.common.metrics.IMetricIdentity[] getEnabledMetrics([Lcom.bradetec.mf.common.metrics.IMetricIdentity;)",
		"java.lang.String[] getExternalUsers(java.lang.String)",
		"java.util.ArrayList getGlobalQueueAdvertisements(java.lang.String)",
		"java.lang.String[] getInstanceMetricNames(com.bradetec.mf.common.metrics.IMetricIdentity)",
		"com.bradetec.mq.common.runtime.IMessage getMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken)",
		"com.bradetec.mf.common.metrics.IMetricsData getMetricsData([Lcom.bradetec.mf.common.metrics.IMetricIdentity;,java.lang.Boolean)",
		"com.bradetec.mf.common.metrics.IMetricInfo[] getMetricsInfo()",
		"java.util.ArrayList getPreparedXABranches()",
		"java.util.ArrayList getQueues(java.lang.String)",
		"java.util.ArrayList getReliableReceiveSequences()",
		"java.util.ArrayList getReliableSendSequences()",
		"java.util.ArrayList getRemoteSubscriptionSummary(java.lang.String,java.lang.Boolean)",
		"java.util.ArrayList getRemoteSubscriptionSummary(java.lang.String)",
		"java.util.ArrayList getRemoteSubscriptionTopics(java.lang.String,java.lang.String)",
		"java.lang.String[] getReplicationConnections()",
		"java.lang.Integer getReplicationConnectionState(java.lang.String)",
		"java.lang.String getReplicationConnectionStateString(java.lang.String)",
		"java.util.ArrayList getRoutingStatistics(java.lang.String)",
		"java.util.ArrayList getSubscribers(java.lang.String,java.lang.String)",
		"java.util.ArrayList getSubscribers(java.util.ArrayList)",
		"java.util.ArrayList getSubscribers(java.lang.Long)",
		"java.util.ArrayList getUsersWithDurableSubscriptions(java.lang.String)",
		"void initDuplicateDetectionStore(java.lang.Short)",
		"void initMessageStore(java.lang.Short)",
		"void reconcileRemoteSubscriptions(java.util.ArrayList)",
		"java.lang.Boolean refreshSecurity(java.lang.String)",
		"void reload()",
		"void removeMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken)",
		"void resetMetrics()",
		"void rollbackPreparedXABranches([Ljava.lang.Integer;)",
		"com.bradetec.mq.common.runtime.IMessageHeader searchMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken)",
		"void setBrowseInactiveTimeout(com.bradetec.mq.common.runtime.IBrowseToken,java.lang.Integer)",
		"void start()",
		"void startDBCompact()",
		"void startDBCompactWorkdir(java.lang.String)",
		"void stop()",
		"void stopDBCompact()",
		"void syncMessageStore(java.lang.String)",
		"void trimMessages(com.bradetec.mq.common.runtime.IBrowseToken,java.lang.Long)",
	};
	private static final String[] WRITABLE = { "MetricsCollectionInterval", "MetricsRefreshInterval", "RepeatMetricAlerts", "TraceMask" };
	private static final short STOPPED = 0;
	private static final short ONLINE = 1;

	private final LinkedHashMap m_attributes = new LinkedHashMap();
	private final LinkedHashSet m_enabledMetrics = new LinkedHashSet();
	private final LinkedHashSet m_enabledAlerts = new LinkedHashSet();
	private final TreeSet m_queues = new TreeSet();
	private final TreeSet m_connections = new TreeSet();
	private final TreeMap m_durableSubscriptions = new TreeMap();
	private long m_startTime;
	private long m_sequence;

	public BrokerBean(String brokerName) {
		String[] strings = { "Classname", "Classpath", "ClusterName", "ConfigID", "DBCompactStateString", "LastError",
			"LastErrorLevelString", "ReplicationStateString", "ReplicationType", "RoutingNodeName", "TraceMaskValues" };
		for (int i = 0; i < strings.length; i++)
			m_attributes.put(strings[i], "");
		m_attributes.put("BrokerName", brokerName);
		m_attributes.put("ReleaseVersion", "1.0");
		m_attributes.put("DBCompactState", Integer.valueOf(0));
		m_attributes.put("LastErrorLevel", Integer.valueOf(0));
		m_attributes.put("MetricsCollectionInterval", Integer.valueOf(30));
		m_attributes.put("MetricsRefreshInterval", Integer.valueOf(60));
		m_attributes.put("RepeatMetricAlerts", Boolean.FALSE);
		m_attributes.put("ReplicationState", Integer.valueOf(0));
		m_attributes.put("SecurityEnabled", Boolean.FALSE);
		m_attributes.put("TraceMask", Integer.valueOf(0));
		m_attributes.put("Uptime", Long.valueOf(0));
		setState(ONLINE);
	}

	public synchronized void addQueue(String name) {
		m_queues.add(name);
	}

	public synchronized void addConnection(String name) {
		m_connections.add(name);
	}

	public synchronized void addDurableSubscription(String user, String subscription) {
		ArrayList subscriptions = (ArrayList)m_durableSubscriptions.get(user);
		if (subscriptions == null)
			m_durableSubscriptions.put(user, subscriptions = new ArrayList());
		subscriptions.add(subscription);
	}

	public synchronized Object getAttribute(String name) throws AttributeNotFoundException {
		if (!m_attributes.containsKey(name))
			throw new AttributeNotFoundException(name);
		if (name.equals("Uptime"))
			return Long.valueOf(m_startTime == 0 ? 0 : System.currentTimeMillis() - m_startTime);
		return m_attributes.get(name);
	}

	public synchronized void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		if (!Arrays.asList(WRITABLE).contains(attribute.getName()))
			throw new AttributeNotFoundException("No writable attribute " + attribute.getName());
		m_attributes.put(attribute.getName(), attribute.getValue());
	}

	public synchronized AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (int i = 0; i < names.length; i++) {
			try {
				list.add(new Attribute(names[i], getAttribute(names[i])));
			} catch (AttributeNotFoundException e) {
				// left out of the answer, as JMX asks
			}
		}
		return list;
	}

	public synchronized AttributeList setAttributes(AttributeList attributes) {
		AttributeList set = new AttributeList();
		Iterator i = attributes.asList().iterator();
		while (i.hasNext()) {
			Attribute attribute = (Attribute)i.next();
			try {
				setAttribute(attribute);
				set.add(attribute);
			} catch (AttributeNotFoundException e) {
				// left out of the answer, as JMX asks
			}
		}
		return set;
	}

	public synchronized Object invoke(String name, Object[] params, String[] signature) throws ReflectionException {
		String operation = operation(name, signature);
		if (operation == null)
			throw new ReflectionException(new NoSuchMethodException(name + Arrays.asList(signature)));
		Object p0 = params.length > 0 ? params[0] : null;
		// Start and stop only switch the State and StateString attributes, restart or zero the
		// Uptime clock and send a notification; no broker is started or stopped.
		if (name.equals("start")) {
			setState(ONLINE);
		} else if (name.equals("stop")) {
			setState(STOPPED);
		} else if (name.equals("clearError")) {
			m_attributes.put("LastError", "");
			m_attributes.put("LastErrorLevel", Integer.valueOf(0));
			m_attributes.put("LastErrorLevelString", "");
		} else if (name.equals("enableMetrics")) {
			// Enabled metrics and alerts are only remembered so the get operations can echo them
			// back; nothing is collected, and getMetricsData answers null.
			m_enabledMetrics.addAll(Arrays.asList((Object[])p0));
		} else if (name.equals("disableMetrics")) {
			m_enabledMetrics.removeAll(Arrays.asList((Object[])p0));
		} else if (name.equals("getEnabledMetrics") || name.equals("getActiveMetrics")) {
			return toArray(selected(m_enabledMetrics, (Object[])p0), operation);
		} else if (name.equals("enableAlerts")) {
			m_enabledAlerts.addAll(Arrays.asList((Object[])p0));
		} else if (name.equals("disableAlerts")) {
			m_enabledAlerts.removeAll(Arrays.asList((Object[])p0));
		} else if (name.equals("getEnabledAlerts")) {
			return toArray(new ArrayList(m_enabledAlerts), operation);
		} else if (name.equals("getQueues")) {
			return startingWith(m_queues, (String)p0);
		} else if (name.equals("getConnections")) {
			return startingWith(m_connections, (String)p0);
		} else if (name.equals("dropConnections")) {
			// Only forgets the names; there is no live connection to close.
			m_connections.removeAll((ArrayList)p0);
		} else if (name.equals("getUsersWithDurableSubscriptions")) {
			return startingWith(m_durableSubscriptions.keySet(), (String)p0);
		} else if (name.equals("getDurableSubscriptions")) {
			ArrayList subscriptions = (ArrayList)m_durableSubscriptions.get(p0);
			return subscriptions == null ? new ArrayList() : new ArrayList(subscriptions);
		} else if (name.equals("deleteDurableSubscriptions")) {
			ArrayList subscriptions = (ArrayList)m_durableSubscriptions.get(p0);
			if (subscriptions != null)
				subscriptions.removeAll((ArrayList)params[1]);
		} else {
			return empty(operation);
		}
		return null;
	}

	public MBeanInfo getMBeanInfo() {
		ArrayList attributes = new ArrayList();
		Iterator names = m_attributes.keySet().iterator();
		while (names.hasNext()) {
			String name = (String)names.next();
			attributes.add(new MBeanAttributeInfo(name, m_attributes.get(name).getClass().getName(), name, true,
				Arrays.asList(WRITABLE).contains(name), false));
		}
		MBeanOperationInfo[] operations = new MBeanOperationInfo[OPERATIONS.length];
		for (int i = 0; i < OPERATIONS.length; i++) {
			String[] parts = OPERATIONS[i].split("[ (),]+");
			MBeanParameterInfo[] parameters = new MBeanParameterInfo[parts.length - 2];
			for (int j = 0; j < parameters.length; j++)
				parameters[j] = new MBeanParameterInfo("p" + j, parts[j + 2], "");
			operations[i] = new MBeanOperationInfo(parts[1], parts[1], parameters, parts[0], MBeanOperationInfo.UNKNOWN);
		}
		return new MBeanInfo(getClass().getName(), "Stand-in broker",
			(MBeanAttributeInfo[])attributes.toArray(new MBeanAttributeInfo[attributes.size()]), null, operations, null);
	}

	private void setState(short state) {
		m_attributes.put("State", Short.valueOf(state));
		m_attributes.put("StateString", state == ONLINE ? "Online" : "Stopped");
		m_startTime = state == ONLINE ? System.currentTimeMillis() : 0;
		sendNotification(new Notification("broker.state." + m_attributes.get("StateString"), this, ++m_sequence));
	}

	private static String operation(String name, String[] signature) {
		String wanted = name + "(" + String.join(",", signature) + ")";
		for (int i = 0; i < OPERATIONS.length; i++)
			if (OPERATIONS[i].endsWith(" " + wanted))
				return OPERATIONS[i];
		return null;
	}

	/**
	 * The held values among those asked for; all of them when none are named.
	 */
	private static ArrayList selected(LinkedHashSet held, Object[] asked) {
		ArrayList selected = new ArrayList(held);
		if (asked != null)
			selected.retainAll(Arrays.asList(asked));
		return selected;
	}

	private static ArrayList startingWith(java.util.Set names, String prefix) {
		ArrayList selected = new ArrayList();
		Iterator i = names.iterator();
		while (i.hasNext()) {
			String name = (String)i.next();
			if (prefix == null || name.startsWith(prefix))
				selected.add(name);
		}
		return selected;
	}

	private static Object toArray(ArrayList values, String operation) throws ReflectionException {
		Object array = empty(operation);
		return values.toArray((Object[])Array.newInstance(array.getClass().getComponentType(), values.size()));
	}

	/**
	 * An empty list or array for operations that answer one, otherwise null.
	 */
	private static Object empty(String operation) throws ReflectionException {
		String type = operation.substring(0, operation.indexOf(' '));
		if (type.equals("java.util.ArrayList"))
			return new ArrayList();
		if (!type.endsWith("[]"))
			return null;
		try {
			return Array.newInstance(Class.forName(type.substring(0, type.length() - 2)), 0);
		} catch (ClassNotFoundException e) {
			throw new ReflectionException(e);
		}
	}
}
