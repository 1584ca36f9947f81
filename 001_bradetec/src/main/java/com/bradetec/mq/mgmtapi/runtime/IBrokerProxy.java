/*
 * Declares what a caller can read and run on one broker: attribute getters, setters for a few of
 * them, and operations that exchange the framework's serializable handles and metric types. Every
 * parameter is a boxed type, an array or a raw ArrayList, so the element types of the lists are
 * not fixed by these signatures. Several calls form sequences in which a token returned by one
 * method is the input to later ones, as traced on those methods below. Notification listeners are
 * registered and dropped per listener object.
 */
package com.bradetec.mq.mgmtapi.runtime;

import javax.management.AttributeList;

/**
 * Management view of one broker: its attributes and operations. Every member fails with the
 * unchecked ProxyRuntimeException.
 */
public interface IBrokerProxy
{
	/**
	 * Reads several attributes by name in one call; the AttributeList pairs each returned name
	 * with its value.
	 */
	public AttributeList getAttributes(String[] attributeNames);

	/**
	 * Counterpart of getAttributes. It takes and returns an AttributeList of name/value entries
	 * and accepts any attribute name, including those without a typed setter.
	 */
	public AttributeList setAttributes(AttributeList attributes);

	public java.lang.String getBrokerName();

	public java.lang.String getClassname();

	public java.lang.String getClasspath();

	public java.lang.String getClusterName();

	public java.lang.String getConfigID();

	/**
	 * This state comes both as a number and as text from getDBCompactStateString. The same
	 * number/text pairing holds for last-error level, replication state, broker state and
	 * per-connection replication state.
	 */
	public java.lang.Integer getDBCompactState();

	public java.lang.String getDBCompactStateString();

	public java.lang.String getLastError();

	public java.lang.Integer getLastErrorLevel();

	public java.lang.String getLastErrorLevelString();

	/**
	 * Only this attribute, MetricsRefreshInterval, RepeatMetricAlerts and TraceMask have typed
	 * setters here. Every other attribute has a getter only.
	 */
	public java.lang.Integer getMetricsCollectionInterval();

	public void setMetricsCollectionInterval(java.lang.Integer value);

	public java.lang.Integer getMetricsRefreshInterval();

	public void setMetricsRefreshInterval(java.lang.Integer value);

	public java.lang.String getReleaseVersion();

	public java.lang.Boolean getRepeatMetricAlerts();

	public void setRepeatMetricAlerts(java.lang.Boolean value);

	public java.lang.Integer getReplicationState();

	public java.lang.String getReplicationStateString();

	public java.lang.String getReplicationType();

	public java.lang.String getRoutingNodeName();

	public java.lang.Boolean getSecurityEnabled();

	/**
	 * Unlike the other numeric states, broker state is a Short.
	 */
	public java.lang.Short getState();

	public java.lang.String getStateString();

	public java.lang.Integer getTraceMask();

	public void setTraceMask(java.lang.Integer value);

	public java.lang.String getTraceMaskValues();

	public java.lang.Long getUptime();

	public void activateWaitingBroker();

	public void cancelReliableSequences(java.util.ArrayList ids);

	public void clearDuplicateDetectionData();

	public void clearError();

	/**
	 * Takes a token from createDurableBrowseToken or createDurableBrowseTokenFromDSD, the only two
	 * methods here that return IBrowseToken.
	 */
	public void closeBrowser(com.bradetec.mq.common.runtime.IBrowseToken token);

	/**
	 * Commit and rollback take the same Integer array of branch ids, while getPreparedXABranches
	 * returns a raw list.
	 */
	public void commitPreparedXABranches(java.lang.Integer[] tIDs);

	/**
	 * Starts the browse sequence. The returned token is what getBrowseMessages,
	 * setBrowseInactiveTimeout, trimMessages and closeBrowser take.
	 */
	public com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseToken(java.lang.String userId, java.lang.String jmsClientId, java.lang.String uniqueName, java.lang.Boolean isConnectionConsumer, java.lang.Boolean local);

	/**
	 * Identifies the subscription by one IDurableSubscriptionData instead of user, client id,
	 * unique name and connection-consumer flag. No method here returns that type directly.
	 */
	public com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseTokenFromDSD(com.bradetec.mq.common.runtime.IDurableSubscriptionData dsd, java.lang.Boolean isLocal);

	/**
	 * Returns the handle that getMessage, searchMessage and removeMessage take. The DSD variant
	 * below identifies the subscription the way createDurableBrowseTokenFromDSD does.
	 */
	public com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderToken(java.lang.String userId, java.lang.String jmsClientId, java.lang.String uniqueName, java.lang.Boolean isConnectionConsumer, java.lang.String messageId);

	public com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderTokenDSD(com.bradetec.mq.common.runtime.IDurableSubscriptionData dsd, java.lang.String messageId);

	public void deleteDurableSubscriptions(java.lang.String user, java.util.ArrayList subscriptions);

	public void deleteGlobalQueueAdvertisements(java.util.ArrayList advertisements);

	public void deleteQueueMessages(java.util.ArrayList queues);

	public void deleteRemoteSubscriptions(java.util.ArrayList remoteNodes);

	/**
	 * enableAlerts and disableAlerts take IAlert arrays and getEnabledAlerts returns one, so by
	 * type its result can be passed straight back.
	 */
	public void disableAlerts(com.bradetec.mf.common.metrics.IAlert[] alerts);

	/**
	 * The metric calls share IMetricIdentity arrays: getActiveMetrics and getEnabledMetrics return
	 * the type that enableMetrics, disableMetrics, getEnabledAlerts and getMetricsData accept.
	 */
	public void disableMetrics(com.bradetec.mf.common.metrics.IMetricIdentity[] ids);

	public void dropConnections(java.util.ArrayList connections);

	public void enableAlerts(com.bradetec.mf.common.metrics.IAlert[] alerts);

	public void enableMetrics(com.bradetec.mf.common.metrics.IMetricIdentity[] ids);

	public void forceCRLUpdate(java.lang.String distributionPoint);

	public com.bradetec.mf.common.metrics.IMetricIdentity[] getActiveMetrics(com.bradetec.mf.common.metrics.IMetricIdentity[] ids);

	public java.util.ArrayList getBrowseMessages(com.bradetec.mq.common.runtime.IBrowseToken ibt, java.lang.Integer maxMessages);

	public java.util.ArrayList getConnectionMemberDetails(java.util.ArrayList refs);

	/**
	 * Overloaded with the list form above: one Long ref yields one IConnectionMemberDetails, and a
	 * list of refs yields a raw list. Because of this overload, a bare null argument does not
	 * compile without a cast.
	 */
	public com.bradetec.mq.common.runtime.IConnectionMemberDetails getConnectionMemberDetails(java.lang.Long ref);

	public java.util.ArrayList getConnections(java.lang.String prefix);

	public java.util.ArrayList getConnectionTree(java.util.ArrayList nodes, java.lang.Integer depth);

	public java.lang.String[] getCRLList();

	public java.util.ArrayList getDurableSubscriptions(java.lang.String user);

	public com.bradetec.mf.common.metrics.IAlert[] getEnabledAlerts(com.bradetec.mf.common.metrics.IMetricIdentity[] ids);

	public com.bradetec.mf.common.metrics.IMetricIdentity[] getEnabledMetrics(com.bradetec.mf.common.metrics.IMetricIdentity[] ids);

	public java.lang.String[] getExternalUsers(java.lang.String prefix);

	public java.util.ArrayList getGlobalQueueAdvertisements(java.lang.String prefix);

	public java.lang.String[] getInstanceMetricNames(com.bradetec.mf.common.metrics.IMetricIdentity id);

	public com.bradetec.mq.common.runtime.IMessage getMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken ht);

	public com.bradetec.mf.common.metrics.IMetricsData getMetricsData(com.bradetec.mf.common.metrics.IMetricIdentity[] ids, java.lang.Boolean returnTriggeredAlerts);

	public com.bradetec.mf.common.metrics.IMetricInfo[] getMetricsInfo();

	public java.util.ArrayList getPreparedXABranches();

	public java.util.ArrayList getQueues(java.lang.String prefix);

	public java.util.ArrayList getReliableReceiveSequences();

	public java.util.ArrayList getReliableSendSequences();

	public java.util.ArrayList getRemoteSubscriptionSummary(java.lang.String nodePattern, java.lang.Boolean getAllNodes);

	/**
	 * One-argument form of the overload above, without the getAllNodes flag.
	 */
	public java.util.ArrayList getRemoteSubscriptionSummary(java.lang.String nodePattern);

	public java.util.ArrayList getRemoteSubscriptionTopics(java.lang.String node, java.lang.String topicPattern);

	public java.lang.String[] getReplicationConnections();

	public java.lang.Integer getReplicationConnectionState(java.lang.String name);

	public java.lang.String getReplicationConnectionStateString(java.lang.String name);

	public java.util.ArrayList getRoutingStatistics(java.lang.String prefix);

	/**
	 * Three overloads, picked by argument type at compile time: connection and user ids, a list of
	 * refs, or one Long ref. A bare null passed to the single-argument forms is ambiguous and
	 * needs a cast.
	 */
	public java.util.ArrayList getSubscribers(java.lang.String connectId, java.lang.String userId);

	public java.util.ArrayList getSubscribers(java.util.ArrayList refs);

	public java.util.ArrayList getSubscribers(java.lang.Long ref);

	public java.util.ArrayList getUsersWithDurableSubscriptions(java.lang.String prefix);

	public void initDuplicateDetectionStore(java.lang.Short action);

	public void initMessageStore(java.lang.Short action);

	public void reconcileRemoteSubscriptions(java.util.ArrayList remoteNodes);

	public java.lang.Boolean refreshSecurity(java.lang.String prefix);

	public void reload();

	public void removeMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken ht);

	public void resetMetrics();

	public void rollbackPreparedXABranches(java.lang.Integer[] tIDs);

	public com.bradetec.mq.common.runtime.IMessageHeader searchMessage(com.bradetec.mq.common.runtime.IMessageHeaderToken ht);

	public void setBrowseInactiveTimeout(com.bradetec.mq.common.runtime.IBrowseToken bt, java.lang.Integer timeout);

	public void start();

	public void startDBCompact();

	public void startDBCompactWorkdir(java.lang.String workdir);

	public void stop();

	public void stopDBCompact();

	public void syncMessageStore(java.lang.String sourceWorkingDir);

	public void trimMessages(com.bradetec.mq.common.runtime.IBrowseToken ibt, java.lang.Long dateTime);

	/**
	 * Same parameters as JMSConnectorClient.addNotificationListener, minus the bean's ObjectName.
	 */
	public void addNotificationListener(javax.management.NotificationListener listener, javax.management.NotificationFilter filter, java.lang.Object handback);

	/**
	 * Takes no filter or handback, so it cannot single out one of several registrations of the
	 * same listener.
	 */
	public void removeNotificationListener(javax.management.NotificationListener listener);
}
