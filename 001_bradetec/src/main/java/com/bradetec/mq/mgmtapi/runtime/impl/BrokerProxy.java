/*
 * Exposes one remote management object, addressed by a JMX ObjectName, as a typed Java interface
 * by turning each call into a request on a JMSConnectorClient. Getters read one named attribute
 * and cast it to the declared wrapper type. Setters wrap a name and a value in a
 * javax.management.Attribute. Operations pack their arguments into parallel value and type-name
 * arrays for invoke. Every method forwards to the inherited m_connector and m_objectName, so the
 * proxy keeps no state of its own, and any Exception raised along the way reaches the caller as an
 * unchecked ProxyRuntimeException.
 */
package com.bradetec.mq.mgmtapi.runtime.impl;

import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.bradetec.mf.mgmtapi.runtime.impl.AbstractProxy;
import com.bradetec.mq.mgmtapi.runtime.IBrokerProxy;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Declared final, so no subclass can change how a Java method maps to a remote attribute or
 * operation name. The class declares no fields and uses only the connector and object name it
 * inherits from AbstractProxy.
 */
public final class BrokerProxy extends AbstractProxy implements IBrokerProxy
{	
	/**
	 * Both arguments go straight to AbstractProxy. The m_connector and m_objectName that every
	 * method below uses come from that superclass, so this constructor must run before any call
	 * can be routed.
	 */
	public BrokerProxy (JMSConnectorClient connector, ObjectName objectName)
	{
		super(connector, objectName);
	}
	
	/**
	 * Bulk read: the whole names array goes to the connector in one call instead of one call per
	 * getter. The names must match the literals the single getters below use, such as "BrokerName"
	 * or "Uptime". Whatever AttributeList the connector returns is handed back as is.
	 */
	public AttributeList getAttributes (String[] attributeNames) 
	{
		try 
		{
			return m_connector.getAttributes(m_objectName, attributeNames);
		} 
		catch (Exception e)
		{
			// The catch takes any Exception, not only the connector's checked ones. Runtime
			// failures inside the try, including a failed cast, therefore also arrive wrapped in
			// ProxyRuntimeException, and callers need no throws clause.
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Bulk write counterpart of getAttributes. Each Attribute in the list should carry one of the
	 * names the single setters use, such as "TraceMask" or "RepeatMetricAlerts". The connector's
	 * returned list is passed back unchanged.
	 */
	public AttributeList setAttributes (AttributeList attributes) 
	{
		try 
		{
			return m_connector.setAttributes(m_objectName, attributes);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Shows the pattern every single-attribute getter follows: fetch by a literal name, then cast
	 * to the wrapper type. A null value casts to null and is returned as is. A value of another
	 * type raises ClassCastException inside the try, so it also surfaces as ProxyRuntimeException.
	 */
	public java.lang.String getBrokerName () 
	{
		try 
		{

			// The string is the remote attribute name and must match it exactly, case included. It
			// is written out by hand, not derived from the Java method name, so renaming the
			// method does not change what is read.
			return (java.lang.String) m_connector.getAttribute(m_objectName, "BrokerName");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads the attribute spelled "Classname", with a lowercase n, which matches this getter's own
	 * spelling.
	 */
	public java.lang.String getClassname () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "Classname");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same fetch-and-cast pattern, reading the "Classpath" attribute as a String.
	 */
	public java.lang.String getClasspath () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "Classpath");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads "ClusterName" as a String. A null result is passed through as null, not turned into an
	 * error.
	 */
	public java.lang.String getClusterName () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "ClusterName");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * The attribute literal is "ConfigID" with uppercase ID, matching the method name. A request
	 * for "ConfigId" would name a different attribute.
	 */
	public java.lang.String getConfigID () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "ConfigID");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads an Integer-typed attribute. The paired getter below reads a separate String attribute,
	 * so the two values come from two independent remote reads and are not computed from each
	 * other here.
	 */
	public java.lang.Integer getDBCompactState () 
	{
		try 
		{

			// The cast is to Integer exactly. A remote value boxed as Short or Long would not be
			// widened and would fail the cast inside the try.
			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "DBCompactState");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Separate String attribute "DBCompactStateString". It is fetched by its own call, not derived
	 * from getDBCompactState.
	 */
	public java.lang.String getDBCompactStateString () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "DBCompactStateString");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads "LastError" as a String. clearError further down is the operation that targets this
	 * state on the remote side.
	 */
	public java.lang.String getLastError () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "LastError");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Integer attribute read on its own. Its String counterpart follows as a separate remote read.
	 */
	public java.lang.Integer getLastErrorLevel () 
	{
		try 
		{

			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "LastErrorLevel");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * String counterpart of getLastErrorLevel, fetched by its own call, so the two may be read at
	 * different moments.
	 */
	public java.lang.String getLastErrorLevelString () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "LastErrorLevelString");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * First attribute in this class with both a getter and a setter. Both use the same
	 * "MetricsCollectionInterval" literal, and the two must stay identical.
	 */
	public java.lang.Integer getMetricsCollectionInterval () 
	{
		try 
		{

			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "MetricsCollectionInterval");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Shows the pattern every single-attribute setter follows. A new Attribute pairs the literal
	 * name with the value, including a null value, and setAttribute sends it to the same object
	 * name the getters read from.
	 */
	public void setMetricsCollectionInterval (java.lang.Integer value) 
	{
		try 
		{

			// The name here must equal the getter's literal. If only one side is edited, reads and
			// writes would address different attributes.
			javax.management.Attribute attribute = new javax.management.Attribute("MetricsCollectionInterval", value);
			m_connector.setAttribute(m_objectName, attribute);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Read side of a read/write Integer attribute. It works like getMetricsCollectionInterval but
	 * uses its own name.
	 */
	public java.lang.Integer getMetricsRefreshInterval () 
	{
		try 
		{

			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "MetricsRefreshInterval");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Write side for "MetricsRefreshInterval". The value is boxed as Integer, so an int argument
	 * autoboxes on the way in.
	 */
	public void setMetricsRefreshInterval (java.lang.Integer value) 
	{
		try 
		{

			javax.management.Attribute attribute = new javax.management.Attribute("MetricsRefreshInterval", value);
			m_connector.setAttribute(m_objectName, attribute);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads "ReleaseVersion" as a String, using the same fetch-and-cast as the other getters.
	 */
	public java.lang.String getReleaseVersion () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "ReleaseVersion");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Boolean getter with a matching setter below. It can return null if the remote value is null,
	 * so unboxing the result into a boolean would throw NullPointerException.
	 */
	public java.lang.Boolean getRepeatMetricAlerts () 
	{
		try 
		{

			return (java.lang.Boolean) m_connector.getAttribute(m_objectName, "RepeatMetricAlerts");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Writes "RepeatMetricAlerts". A java.lang.Boolean is required, and a primitive true or false
	 * autoboxes.
	 */
	public void setRepeatMetricAlerts (java.lang.Boolean value) 
	{
		try 
		{

			javax.management.Attribute attribute = new javax.management.Attribute("RepeatMetricAlerts", value);
			m_connector.setAttribute(m_objectName, attribute);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Integer attribute. Its String form is read separately by the next getter.
	 */
	public java.lang.Integer getReplicationState () 
	{
		try 
		{

			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "ReplicationState");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * String counterpart of getReplicationState, read with its own remote call.
	 */
	public java.lang.String getReplicationStateString () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "ReplicationStateString");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads "ReplicationType" as a String.
	 */
	public java.lang.String getReplicationType () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "ReplicationType");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads "RoutingNodeName" as a String.
	 */
	public java.lang.String getRoutingNodeName () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "RoutingNodeName");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Read-only Boolean attribute; no setter exists for it in this class.
	 */
	public java.lang.Boolean getSecurityEnabled () 
	{
		try 
		{

			return (java.lang.Boolean) m_connector.getAttribute(m_objectName, "SecurityEnabled");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Unlike the other state getters, this one casts to Short. If the remote side returned, for
	 * example, Integer 3, the cast would fail, and the caller would get ProxyRuntimeException
	 * rather than 3.
	 */
	public java.lang.Short getState () 
	{
		try 
		{

			return (java.lang.Short) m_connector.getAttribute(m_objectName, "State");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * String counterpart of getState, fetched with a separate call.
	 */
	public java.lang.String getStateString () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "StateString");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Integer read of "TraceMask". setTraceMask below writes the same attribute name.
	 */
	public java.lang.Integer getTraceMask () 
	{
		try 
		{

			return (java.lang.Integer) m_connector.getAttribute(m_objectName, "TraceMask");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Writes "TraceMask". The Integer is sent unchanged, and no range or bit check is made before
	 * the call.
	 */
	public void setTraceMask (java.lang.Integer value) 
	{
		try 
		{

			javax.management.Attribute attribute = new javax.management.Attribute("TraceMask", value);
			m_connector.setAttribute(m_objectName, attribute);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Reads a separate String attribute, "TraceMaskValues". It is not computed here from the
	 * TraceMask number.
	 */
	public java.lang.String getTraceMaskValues () 
	{
		try 
		{

			return (java.lang.String) m_connector.getAttribute(m_objectName, "TraceMaskValues");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * The cast is to Long exactly. A remote Integer value would fail the cast instead of being
	 * widened.
	 */
	public java.lang.Long getUptime () 
	{
		try 
		{

			return (java.lang.Long) m_connector.getAttribute(m_objectName, "Uptime");
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Shows the pattern for operations with no arguments: invoke still receives params and
	 * signature arrays, both of length 0, rather than nulls.
	 */
	public void activateWaitingBroker () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "activateWaitingBroker", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Pattern for one-argument operations. The list is sent as a single object, and the signature
	 * names its declared type, ArrayList, not the types of its elements.
	 */
	public void cancelReliableSequences (java.util.ArrayList ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			// Each signature entry is a fully qualified class name at the same index as its value
			// in params. The remote side uses these names to pick the operation, so they must
			// match what it declares.
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "cancelReliableSequences", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	public void clearDuplicateDetectionData () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "clearDuplicateDetectionData", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	public void clearError () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "clearError", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes an IBrowseToken such as the ones createDurableBrowseToken returns further down. The
	 * token object is passed back to the remote operation as is.
	 */
	public void closeBrowser (com.bradetec.mq.common.runtime.IBrowseToken token) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = token;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "com.bradetec.mq.common.runtime.IBrowseToken";
			
			m_connector.invoke(m_objectName, "closeBrowser", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * The Integer array is passed as one parameter, so params has length 1 even when the array
	 * holds many IDs.
	 */
	public void commitPreparedXABranches (java.lang.Integer[] tIDs) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = tIDs;
			
			java.lang.String [] signature = new java.lang.String [1];
			// "[Ljava.lang.Integer;" is the name Class.getName() gives for Integer[], which is how
			// JMX signatures name array types. Writing "java.lang.Integer[]" instead would not
			// match.
			signature[0] = "[Ljava.lang.Integer;";
			
			m_connector.invoke(m_objectName, "commitPreparedXABranches", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Five-argument operation that returns a browse token. The order userId, jmsClientId,
	 * uniqueName, isConnectionConsumer, local must be kept identical in params and signature.
	 */
	public com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseToken (java.lang.String userId, java.lang.String jmsClientId, java.lang.String uniqueName, java.lang.Boolean isConnectionConsumer, java.lang.Boolean local) 
	{
		try 
		{
			// The first three values are all Strings. Swapping, say, userId and jmsClientId would
			// still type-check and match the signature, so neither the compiler nor the signature
			// would catch the mistake.
			Object [] params = new Object [5];
			params[0] = userId;
			params[1] = jmsClientId;
			params[2] = uniqueName;
			params[3] = isConnectionConsumer;
			params[4] = local;
			
			java.lang.String [] signature = new java.lang.String [5];
			signature[0] = "java.lang.String";
			signature[1] = "java.lang.String";
			signature[2] = "java.lang.String";
			signature[3] = "java.lang.Boolean";
			signature[4] = "java.lang.Boolean";
			
			// The result is cast to IBrowseToken. The returned token is what closeBrowser,
			// getBrowseMessages, setBrowseInactiveTimeout and trimMessages accept.
			return (com.bradetec.mq.common.runtime.IBrowseToken) m_connector.invoke(m_objectName, "createDurableBrowseToken", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Builds a browse token from an IDurableSubscriptionData object instead of the separate fields
	 * that createDurableBrowseToken takes. It is a distinct remote operation name, not an
	 * overload.
	 */
	public com.bradetec.mq.common.runtime.IBrowseToken createDurableBrowseTokenFromDSD (com.bradetec.mq.common.runtime.IDurableSubscriptionData dsd, java.lang.Boolean isLocal) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = dsd;
			params[1] = isLocal;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "com.bradetec.mq.common.runtime.IDurableSubscriptionData";
			signature[1] = "java.lang.Boolean";
			
			return (com.bradetec.mq.common.runtime.IBrowseToken) m_connector.invoke(m_objectName, "createDurableBrowseTokenFromDSD", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same first four parameters as createDurableBrowseToken, but the fifth is a String messageId
	 * instead of a Boolean. The fifth signature entry must say java.lang.String.
	 */
	public com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderToken (java.lang.String userId, java.lang.String jmsClientId, java.lang.String uniqueName, java.lang.Boolean isConnectionConsumer, java.lang.String messageId) 
	{
		try 
		{
			Object [] params = new Object [5];
			params[0] = userId;
			params[1] = jmsClientId;
			params[2] = uniqueName;
			params[3] = isConnectionConsumer;
			params[4] = messageId;
			
			java.lang.String [] signature = new java.lang.String [5];
			signature[0] = "java.lang.String";
			signature[1] = "java.lang.String";
			signature[2] = "java.lang.String";
			signature[3] = "java.lang.Boolean";
			signature[4] = "java.lang.String";
			
			// Returns an IMessageHeaderToken, the type that getMessage, removeMessage and
			// searchMessage take further down.
			return (com.bradetec.mq.common.runtime.IMessageHeaderToken) m_connector.invoke(m_objectName, "createDurableMessageHeaderToken", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Operation name ends in "DSD" without "From", unlike createDurableBrowseTokenFromDSD. The
	 * literal must be spelled exactly this way.
	 */
	public com.bradetec.mq.common.runtime.IMessageHeaderToken createDurableMessageHeaderTokenDSD (com.bradetec.mq.common.runtime.IDurableSubscriptionData dsd, java.lang.String messageId) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = dsd;
			params[1] = messageId;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "com.bradetec.mq.common.runtime.IDurableSubscriptionData";
			signature[1] = "java.lang.String";
			
			return (com.bradetec.mq.common.runtime.IMessageHeaderToken) m_connector.invoke(m_objectName, "createDurableMessageHeaderTokenDSD", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Two-argument operation: a user String first, then an ArrayList, with the signature in the
	 * same order.
	 */
	public void deleteDurableSubscriptions (java.lang.String user, java.util.ArrayList subscriptions) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = user;
			params[1] = subscriptions;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "java.lang.String";
			signature[1] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "deleteDurableSubscriptions", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One ArrayList argument, following the one-argument pattern above.
	 */
	public void deleteGlobalQueueAdvertisements (java.util.ArrayList advertisements) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = advertisements;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "deleteGlobalQueueAdvertisements", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One ArrayList argument passed as a single object.
	 */
	public void deleteQueueMessages (java.util.ArrayList queues) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = queues;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "deleteQueueMessages", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One ArrayList argument. reconcileRemoteSubscriptions further down takes the same shape of
	 * input.
	 */
	public void deleteRemoteSubscriptions (java.util.ArrayList remoteNodes) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = remoteNodes;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "deleteRemoteSubscriptions", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Array-typed argument. The signature uses the "[L...;" form for IAlert[], as
	 * commitPreparedXABranches does for Integer[].
	 */
	public void disableAlerts (com.bradetec.mf.common.metrics.IAlert[] alerts) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = alerts;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IAlert;";
			
			m_connector.invoke(m_objectName, "disableAlerts", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same shape as disableAlerts but with an IMetricIdentity[]. The signature string must name
	 * that array type.
	 */
	public void disableMetrics (com.bradetec.mf.common.metrics.IMetricIdentity[] ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			
			m_connector.invoke(m_objectName, "disableMetrics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One ArrayList argument passed as a single object.
	 */
	public void dropConnections (java.util.ArrayList connections) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = connections;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "dropConnections", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Mirror of disableAlerts. Only the operation name differs, and the array signature is
	 * identical.
	 */
	public void enableAlerts (com.bradetec.mf.common.metrics.IAlert[] alerts) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = alerts;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IAlert;";
			
			m_connector.invoke(m_objectName, "enableAlerts", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Mirror of disableMetrics. Only the operation name differs.
	 */
	public void enableMetrics (com.bradetec.mf.common.metrics.IMetricIdentity[] ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			
			m_connector.invoke(m_objectName, "enableMetrics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One String argument, with signature "java.lang.String".
	 */
	public void forceCRLUpdate (java.lang.String distributionPoint) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = distributionPoint;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			m_connector.invoke(m_objectName, "forceCRLUpdate", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Sends an IMetricIdentity[] and casts the reply to the same array type. A reply of any other
	 * array type would fail the cast inside the try.
	 */
	public com.bradetec.mf.common.metrics.IMetricIdentity[] getActiveMetrics (com.bradetec.mf.common.metrics.IMetricIdentity[] ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			
			return (com.bradetec.mf.common.metrics.IMetricIdentity[]) m_connector.invoke(m_objectName, "getActiveMetrics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a token and an Integer limit. The limit is sent as given, and this proxy does no check
	 * on it.
	 */
	public java.util.ArrayList getBrowseMessages (com.bradetec.mq.common.runtime.IBrowseToken ibt, java.lang.Integer maxMessages) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = ibt;
			params[1] = maxMessages;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "com.bradetec.mq.common.runtime.IBrowseToken";
			signature[1] = "java.lang.Integer";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getBrowseMessages", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Overloaded in Java with the Long version below. Both send the same operation name, so the
	 * signature entry, "java.util.ArrayList" here, is what tells the remote side which one is
	 * meant.
	 */
	public java.util.ArrayList getConnectionMemberDetails (java.util.ArrayList refs) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = refs;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getConnectionMemberDetails", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Single-reference overload. Its signature says "java.lang.Long". The compile-time type of the
	 * argument picks which Java overload runs, and so which signature is sent.
	 */
	public com.bradetec.mq.common.runtime.IConnectionMemberDetails getConnectionMemberDetails (java.lang.Long ref) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ref;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.Long";
			
			return (com.bradetec.mq.common.runtime.IConnectionMemberDetails) m_connector.invoke(m_objectName, "getConnectionMemberDetails", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a prefix String and returns the remote ArrayList. A null reply is returned as null.
	 */
	public java.util.ArrayList getConnections (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getConnections", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Two arguments, an ArrayList and an Integer depth, in that order in both arrays.
	 */
	public java.util.ArrayList getConnectionTree (java.util.ArrayList nodes, java.lang.Integer depth) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = nodes;
			params[1] = depth;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "java.util.ArrayList";
			signature[1] = "java.lang.Integer";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getConnectionTree", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation whose reply is cast to String[].
	 */
	public java.lang.String[] getCRLList () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (java.lang.String[]) m_connector.invoke(m_objectName, "getCRLList", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a user String and returns the remote ArrayList.
	 */
	public java.util.ArrayList getDurableSubscriptions (java.lang.String user) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = user;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getDurableSubscriptions", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Sends an IMetricIdentity[] and casts the reply to IAlert[], a different array type from the
	 * argument.
	 */
	public com.bradetec.mf.common.metrics.IAlert[] getEnabledAlerts (com.bradetec.mf.common.metrics.IMetricIdentity[] ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			
			return (com.bradetec.mf.common.metrics.IAlert[]) m_connector.invoke(m_objectName, "getEnabledAlerts", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same argument as getActiveMetrics but a different operation name. The reply is cast to
	 * IMetricIdentity[].
	 */
	public com.bradetec.mf.common.metrics.IMetricIdentity[] getEnabledMetrics (com.bradetec.mf.common.metrics.IMetricIdentity[] ids) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ids;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			
			return (com.bradetec.mf.common.metrics.IMetricIdentity[]) m_connector.invoke(m_objectName, "getEnabledMetrics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a prefix String and casts the reply to String[].
	 */
	public java.lang.String[] getExternalUsers (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.lang.String[]) m_connector.invoke(m_objectName, "getExternalUsers", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Prefix-based lookup returning an ArrayList.
	 */
	public java.util.ArrayList getGlobalQueueAdvertisements (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getGlobalQueueAdvertisements", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * The argument is a single IMetricIdentity, not an array. The signature therefore uses the
	 * plain class name without the "[L...;" form.
	 */
	public java.lang.String[] getInstanceMetricNames (com.bradetec.mf.common.metrics.IMetricIdentity id) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = id;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "com.bradetec.mf.common.metrics.IMetricIdentity";
			
			return (java.lang.String[]) m_connector.invoke(m_objectName, "getInstanceMetricNames", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a header token and returns an IMessage. Compare searchMessage, which takes the same
	 * token but returns an IMessageHeader.
	 */
	public com.bradetec.mq.common.runtime.IMessage getMessage (com.bradetec.mq.common.runtime.IMessageHeaderToken ht) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ht;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "com.bradetec.mq.common.runtime.IMessageHeaderToken";
			
			return (com.bradetec.mq.common.runtime.IMessage) m_connector.invoke(m_objectName, "getMessage", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Two arguments: an IMetricIdentity[] and a Boolean flag. The array comes first in both params
	 * and signature.
	 */
	public com.bradetec.mf.common.metrics.IMetricsData getMetricsData (com.bradetec.mf.common.metrics.IMetricIdentity[] ids, java.lang.Boolean returnTriggeredAlerts) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = ids;
			params[1] = returnTriggeredAlerts;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "[Lcom.bradetec.mf.common.metrics.IMetricIdentity;";
			signature[1] = "java.lang.Boolean";
			
			return (com.bradetec.mf.common.metrics.IMetricsData) m_connector.invoke(m_objectName, "getMetricsData", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation whose reply is cast to IMetricInfo[].
	 */
	public com.bradetec.mf.common.metrics.IMetricInfo[] getMetricsInfo () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (com.bradetec.mf.common.metrics.IMetricInfo[]) m_connector.invoke(m_objectName, "getMetricsInfo", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation returning an ArrayList. The commit and rollback operations below take
	 * Integer[] IDs.
	 */
	public java.util.ArrayList getPreparedXABranches () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getPreparedXABranches", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Prefix-based lookup returning an ArrayList.
	 */
	public java.util.ArrayList getQueues (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getQueues", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation returning an ArrayList.
	 */
	public java.util.ArrayList getReliableReceiveSequences () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getReliableReceiveSequences", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same shape as getReliableReceiveSequences but a different operation name.
	 */
	public java.util.ArrayList getReliableSendSequences () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getReliableSendSequences", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Two-argument overload. The one-argument version below sends the same operation name with a
	 * shorter signature.
	 */
	public java.util.ArrayList getRemoteSubscriptionSummary (java.lang.String nodePattern, java.lang.Boolean getAllNodes) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = nodePattern;
			params[1] = getAllNodes;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "java.lang.String";
			signature[1] = "java.lang.Boolean";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getRemoteSubscriptionSummary", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One-argument overload. The remote side tells it apart from the two-argument form only by the
	 * signature length and types.
	 */
	public java.util.ArrayList getRemoteSubscriptionSummary (java.lang.String nodePattern) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = nodePattern;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getRemoteSubscriptionSummary", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Two String arguments, node then topicPattern. Because both are Strings, the signature cannot
	 * catch a swap.
	 */
	public java.util.ArrayList getRemoteSubscriptionTopics (java.lang.String node, java.lang.String topicPattern) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = node;
			params[1] = topicPattern;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "java.lang.String";
			signature[1] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getRemoteSubscriptionTopics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation returning String[].
	 */
	public java.lang.String[] getReplicationConnections () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			return (java.lang.String[]) m_connector.invoke(m_objectName, "getReplicationConnections", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a connection name and casts the reply to Integer.
	 */
	public java.lang.Integer getReplicationConnectionState (java.lang.String name) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = name;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.lang.Integer) m_connector.invoke(m_objectName, "getReplicationConnectionState", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * String counterpart of getReplicationConnectionState, using its own operation name and its
	 * own remote call.
	 */
	public java.lang.String getReplicationConnectionStateString (java.lang.String name) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = name;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.lang.String) m_connector.invoke(m_objectName, "getReplicationConnectionStateString", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Prefix-based lookup returning an ArrayList.
	 */
	public java.util.ArrayList getRoutingStatistics (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getRoutingStatistics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * First of three getSubscribers overloads, all sending the same operation name. This one's
	 * signature is two Strings.
	 */
	public java.util.ArrayList getSubscribers (java.lang.String connectId, java.lang.String userId) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = connectId;
			params[1] = userId;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "java.lang.String";
			signature[1] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getSubscribers", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * ArrayList overload. Its signature "java.util.ArrayList" distinguishes it from the String and
	 * Long forms.
	 */
	public java.util.ArrayList getSubscribers (java.util.ArrayList refs) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = refs;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getSubscribers", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Long overload. A long literal such as 5L autoboxes to Long and selects this method.
	 */
	public java.util.ArrayList getSubscribers (java.lang.Long ref) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ref;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.Long";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getSubscribers", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	public java.util.ArrayList getUsersWithDurableSubscriptions (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.util.ArrayList) m_connector.invoke(m_objectName, "getUsersWithDurableSubscriptions", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * The action is a java.lang.Short. A plain int such as 1 does not autobox to Short, so callers
	 * must write a cast such as (short) 1.
	 */
	public void initDuplicateDetectionStore (java.lang.Short action) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = action;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.Short";
			
			m_connector.invoke(m_objectName, "initDuplicateDetectionStore", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same Short-argument shape as initDuplicateDetectionStore, but a different operation name.
	 */
	public void initMessageStore (java.lang.Short action) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = action;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.Short";
			
			m_connector.invoke(m_objectName, "initMessageStore", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same ArrayList argument shape as deleteRemoteSubscriptions, but a different operation name.
	 */
	public void reconcileRemoteSubscriptions (java.util.ArrayList remoteNodes) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = remoteNodes;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.util.ArrayList";
			
			m_connector.invoke(m_objectName, "reconcileRemoteSubscriptions", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a prefix and casts the reply to Boolean. A null reply stays null.
	 */
	public java.lang.Boolean refreshSecurity (java.lang.String prefix) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = prefix;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			return (java.lang.Boolean) m_connector.invoke(m_objectName, "refreshSecurity", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation with no result.
	 */
	public void reload () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "reload", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Sends a header token to the "removeMessage" operation. The reply is discarded.
	 */
	public void removeMessage (com.bradetec.mq.common.runtime.IMessageHeaderToken ht) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ht;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "com.bradetec.mq.common.runtime.IMessageHeaderToken";
			
			m_connector.invoke(m_objectName, "removeMessage", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	public void resetMetrics () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "resetMetrics", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Mirror of commitPreparedXABranches. It uses the same "[Ljava.lang.Integer;" signature and
	 * differs only in the operation name.
	 */
	public void rollbackPreparedXABranches (java.lang.Integer[] tIDs) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = tIDs;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "[Ljava.lang.Integer;";
			
			m_connector.invoke(m_objectName, "rollbackPreparedXABranches", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Same token argument as getMessage, but the reply is cast to IMessageHeader.
	 */
	public com.bradetec.mq.common.runtime.IMessageHeader searchMessage (com.bradetec.mq.common.runtime.IMessageHeaderToken ht) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = ht;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "com.bradetec.mq.common.runtime.IMessageHeaderToken";
			
			return (com.bradetec.mq.common.runtime.IMessageHeader) m_connector.invoke(m_objectName, "searchMessage", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Despite the "set" prefix, this is a remote operation sent through invoke, not an attribute
	 * write. It takes a token and an Integer in that order.
	 */
	public void setBrowseInactiveTimeout (com.bradetec.mq.common.runtime.IBrowseToken bt, java.lang.Integer timeout) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = bt;
			params[1] = timeout;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "com.bradetec.mq.common.runtime.IBrowseToken";
			signature[1] = "java.lang.Integer";
			
			m_connector.invoke(m_objectName, "setBrowseInactiveTimeout", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation. stop below has the same shape.
	 */
	public void start () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "start", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument form. The String form below is a separate operation name, startDBCompactWorkdir,
	 * not an overload.
	 */
	public void startDBCompact () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "startDBCompact", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One String argument sent to "startDBCompactWorkdir".
	 */
	public void startDBCompactWorkdir (java.lang.String workdir) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = workdir;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			m_connector.invoke(m_objectName, "startDBCompactWorkdir", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation with no result.
	 */
	public void stop () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "stop", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * No-argument operation with no result.
	 */
	public void stopDBCompact () 
	{
		try 
		{
			Object [] params = new Object [0];
			java.lang.String [] signature = new java.lang.String [0];
			m_connector.invoke(m_objectName, "stopDBCompact", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * One String argument with signature "java.lang.String".
	 */
	public void syncMessageStore (java.lang.String sourceWorkingDir) 
	{
		try 
		{
			Object [] params = new Object [1];
			params[0] = sourceWorkingDir;
			
			java.lang.String [] signature = new java.lang.String [1];
			signature[0] = "java.lang.String";
			
			m_connector.invoke(m_objectName, "syncMessageStore", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Takes a token and a Long, in that order. The Long is sent unchanged and is not converted
	 * here.
	 */
	public void trimMessages (com.bradetec.mq.common.runtime.IBrowseToken ibt, java.lang.Long dateTime) 
	{
		try 
		{
			Object [] params = new Object [2];
			params[0] = ibt;
			params[1] = dateTime;
			
			java.lang.String [] signature = new java.lang.String [2];
			signature[0] = "com.bradetec.mq.common.runtime.IBrowseToken";
			signature[1] = "java.lang.Long";
			
			m_connector.invoke(m_objectName, "trimMessages", params, signature);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Registers the listener against this proxy's object name. The filter and handback are passed
	 * through unchanged.
	 */
	public void addNotificationListener(javax.management.NotificationListener listener, 
										javax.management.NotificationFilter filter, 
										java.lang.Object handback)
	{
		try 
		{
			m_connector.addNotificationListener(m_objectName, listener, filter, handback);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
	/**
	 * Passes only the object name and the listener, with no filter or handback, to the connector's
	 * removeNotificationListener.
	 */
	public void removeNotificationListener(javax.management.NotificationListener listener) 
	{
		try 
		{
			m_connector.removeNotificationListener(m_objectName, listener);
		} 
		catch (Exception e)
		{
			throw new ProxyRuntimeException(e);
		}
	}
	
}
