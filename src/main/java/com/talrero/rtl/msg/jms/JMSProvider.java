package com.talrero.rtl.msg.jms;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Rtl;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.msg.IMessageFilter;
import com.talrero.rtl.msg.IMessageOutboundFilter;
import com.talrero.rtl.msg.ListenerProxy;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XML2Object;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for JMS providers. Implements common behavior for creating
 * connections to JMS servers and registering listeners for
 * disconnection/reconnection events. Provides access to connection objects
 * for creating JMS message producers/consumers.
 * <p>
 */
public abstract class JMSProvider implements IJMSProvider, IInitializable
{
	/**
	 * Logger is per instance and named after the runtime subclass, so each provider logs under its
	 * own class name.
	 */
	protected Logger logger = LoggingUtils.getLogger("messaging", getClass());

	private static JMSProvider s_instance = null;

	private String m_queueProviderInfo = "Unknown";

	private String m_topicProviderInfo = "unknown";

	/**
	 * Flag indicating message delivery via onMessage() callbacks is enabled.
	 */
	protected boolean m_messageDeliveryEnabled = true;

	/**
	 * Indication of whether there is a connection established with the JMS
	 * server.
	 */
	protected boolean m_isConnected = false;

	protected String m_endpointAddress = null;

	/**
	 * Only protected constructor to force usage of singleton.
	 */
	protected JMSProvider()
		throws InitializationException
	{
		// Only one provider may exist at a time; a second construction fails until shutdown()
		// clears s_instance.
		if (s_instance != null)
		{
			throw new InitializationException(Rtl.class, "POP.011.0027", new Object[]
			{ s_instance.getClass().getName() }, 1);
		}
		// The instance is published before the subclass constructor body runs, so getJMSProvider()
		// can return a partly built object.
		s_instance = this;
	}

	/**
	 * Returns the singleton instance of this JSM provider implementation. If no
	 * implementation is currently active, then this method returns null.
	 */
	public static IJMSProvider getJMSProvider()
	{
		return s_instance;
	}

	/**
	 * Returns true if there is an established connection to the JMS server.
	 */
	@Override
	public boolean isConnected()
	{
		// Before init() completes its startup step, report not connected even if a callback has
		// already set m_isConnected.
		return hasInitialized ? m_isConnected : false;
	}

	/**
	 * Returns the endpoint address <code>String</code> to which this
	 * <code>IJMSProvider</code> is connected; or, if the connection is not yet
	 * established, some other identifying <code>String</code>.
	 * 
	 * @return The endpoint address of the <code>IJMSProvider</code>, may be
	 *         <code>null</code>.
	 */
	@Override
	public String getEndpointAddress()
	{
		return m_endpointAddress;
	}

	/**
	 * Set only after onStartup() returns; stays false when init() returns early on a non-clustered
	 * server.
	 */
	private boolean hasInitialized = false;
	/**
	 * Method from the IInitializable interface that initializes this component
	 * from information contained in the configuration file specified by the
	 * passed component data.
	 */
	@Override
	public void init(IComponentData data, String phase)
		throws InitializationException
	{
		// Locks on the class, not the instance, so initialization is serialized with anything else
		// that locks JMSProvider.class.
		synchronized (JMSProvider.class)
		{
			// On a non-clustered server nothing is configured, hasInitialized stays false and
			// isConnected() is always false.
			if (isNotClustered())
			{
				logger.info("Distributed events are not enabled: JMS support will be disabled");
				return;
			}

			String config_file = null;
			try
			{
				config_file = data.getConfigFile();
			}
			catch (PortalException ex)
			{
				throw new InitializationException(Rtl.class, "POP.011.0029", new Object[]
				{ config_file, ex.getMessage() }, 2);
			}
			// A null file name or an unloadable document both end here as a null element and fail
			// initialization.
			Element config = getConfigElement(config_file);
			if (config == null)
				throw new InitializationException(Rtl.class, "POP.011.0028", null, 2);
			// onStartup() logs and swallows its own exceptions, so a bad filter or registration
			// still marks the provider initialized.
			onStartup(config);
			hasInitialized = true;
			// Remote delivery runs with this provider's class loader as the context loader so
			// classes resolve against the provider; the previous loader is restored even if
			// startup throws.
			ClassLoader oldContextCL = Thread.currentThread().getContextClassLoader();

			try
			{
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
				startRemoteDelivery();
			}
			finally
			{
				Thread.currentThread().setContextClassLoader(oldContextCL);
			}
		}
	}

	/**
	 * A missing cluster provider is treated as not clustered, which disables JMS support rather
	 * than failing.
	 */
	protected boolean isNotClustered()
	{
		IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);

		if (clusterProvider == null)
		{
			logger.error("Could not obtain IClusterProvider! Assuming not clustered.");
		}
		return (clusterProvider == null) || !clusterProvider.isClustered();
	}

	protected void startRemoteDelivery()
	{
		DeliveryService.getInstance().startRemoteDelivery();
	}

	protected void startReInitJMSRunner()
	{
		DeliveryService.getInstance().retryInitJMS();
	}

	/**
	 * Returns null, after logging, for a null file name or a document that cannot be loaded.
	 */
	private Element getConfigElement(String config_file)
	{
		if (config_file != null)
		{
			Document doc = XMLUtil.loadDocument(config_file);
			if (doc != null)
				return doc.getDocumentElement();
		}
		logger.error("JMSProvider: error getting configuration information from configuration file: "
			+ (config_file == null ? "null" : config_file));
		return null;
	}

	/**
	 * Called when the provider is started up. Performs common initialization
	 * processing and calls <code>onStartup(Element)</code> to perform
	 * provider-specific processing.
	 * 
	 * @param config
	 *            the configuration element
	 */
	public void onStartup(Element config)
	{
		try
		{
			// Setup the message filters, if any
			setupFilters(config);

			// If two-phase initialization requested, don't start message
			// delivery yet
			boolean two_phase = Boolean.getBoolean("portal.jms.2phase.init");
			// Reads a JVM system property; "true" (case-insensitive) turns off onMessage()
			// delivery until something re-enables it.
			if (two_phase)
			{
				m_messageDeliveryEnabled = false;
				logger.info("JMSProvider: two-phase initialization enabled, no message delivery");
			}

			// Register any JMS objects defined in the configuration file
			registerJMSObjects(config);
		}
		catch (Exception e)
		{
			logger.error("JMSProvider.onStartup() : Unable to start service. " + e.getMessage()
				+ "; class " + getClass().getName(), e);
		}
	}

	/**
	 * Set up the inbound and outbound message filters. The application may
	 * supply instances of classes the implement the IMessageFilter and
	 * IMessageOutboundFilter interfaces. If any filters are supplied, than, by
	 * default, the instances will be used by the system. The filters may be
	 * specified on a per-destination level at runtime.
	 */
	@SuppressWarnings("deprecation")
	protected void setupFilters(Element config)
	{
		// Create the inbound and outbound filters, if specified
		String filter_name = XML2Object.getValue(config, "filter/inbound", null);
		// An absent inbound filter entry leaves the current default filter as it is; a class that
		// cannot be created only logs a warning.
		if (filter_name != null)
		{
			IMessageFilter filter = (IMessageFilter) ObjectUtil.createObject(filter_name);
			if (filter != null)
			{
				ListenerProxy.setDefaultMessageFilter(filter);
				logger.info("JMSProvider.setupFilters(), inbound message filter set to "
					+ filter_name);
			}
			else
				logger.warn("JMSProvider.setupFilters(), Unable to instantiate inbound message filter "
					+ filter_name);
		}
		// The outbound filter is handled independently of the inbound one, with the same rules.
		filter_name = XML2Object.getValue(config, "filter/outbound", null);
		if (filter_name != null)
		{
			IMessageOutboundFilter filter = (IMessageOutboundFilter) ObjectUtil
				.createObject(filter_name);
			if (filter != null)
			{
				JMSDestination.setOutboundFilter(filter);
				logger.info("JMSProvider.setupFilters(), outbound message filter set to "
					+ filter_name);
			}
			else
				logger.warn("JMSProvider.setupFilters(), Unable to instantiate outbound message filter "
					+ filter_name);
		}
	}

	/**
	 * Hook for subclasses; runs before connections are stopped.
	 */
	protected void onShutdown()
	{
		// Perform any provider-specific shutdown processing...
	}

	/**
	 * Called when the provider is shutdown. Performs common shutdown processing
	 * and calls <code>onShutdown()</code> to perform provider-specific
	 * processing.
	 */
	@Override
	public void shutdown()
	{
		// Order: provider hook, then connections, then remote delivery, then state reset, so
		// subclasses still see the live connections.
		onShutdown();

		stopConnections();

		DeliveryService.getInstance().stopRemoteDelivery();

		// The queue default is "Unknown" while the topic default and the setters use "unknown";
		// matching code should ignore case.
		m_queueProviderInfo = "Unknown";
		m_topicProviderInfo = "unknown";
		m_messageDeliveryEnabled = true;
		m_isConnected = false;
		// Clearing the singleton allows a new provider to be constructed afterwards. The static
		// contextObjects registry is not cleared here.
		s_instance = null;
	}

	/**
	 * Creates the JNDI objects specified in the configuration file passed in at
	 * startup.
	 */
	@SuppressWarnings("deprecation")
	protected void registerJMSObjects(Element root)
		throws Exception
	{
		// Factories are registered before queues and topics, since destinations may be set up
		// through a registered factory.
		NodeList nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSConnectionFactory");
		for (int i = 0; i < nodes.getLength(); i++)
			registerFactory((Element) nodes.item(i));
		nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSQueue");
		for (int i = 0; i < nodes.getLength(); i++)
			registerQueue((Element) nodes.item(i));
		nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSTopic");
		for (int i = 0; i < nodes.getLength(); i++)
			registerTopic((Element) nodes.item(i));
	}

	/**
	 * Registers the JMS queue referenced by a node in the configuration file
	 * with the JMS naming context. Called from
	 * <code>registerJMSObjects(Element)</code>.
	 * <p>
	 * 
	 * @param config
	 *            the configuration node containing information about the queue
	 */
	protected abstract void registerQueue(Element config)
		throws JMSException, NamingException, Exception;

	/**
	 * Registers the JMS topic referenced by a node in the configuration file
	 * with the JMS naming context. Called from
	 * <code>registerJMSObjects(Element)</code>.
	 * <p>
	 * 
	 * @param config
	 *            the configuration node containing information about the topic
	 */
	protected abstract void registerTopic(Element config)
		throws JMSException, NamingException, Exception;

	/**
	 * Registers the JMS connection factory referenced by a node in the
	 * configuration file with the JMS naming context. Called from
	 * <code>registerJMSObjects(Element)</code>.
	 * <p>
	 * 
	 * @param config
	 *            the configuration node containing information about the
	 *            connection factory
	 */
	protected abstract void registerFactory(Element config)
		throws JMSException, NamingException;

	/**
	 * Returns the JMS <code>Destination</code> object (queue or topic) having
	 * the specified name. This is just a utility method; the name specified is
	 * simply used to perform a lookup operation using the provider-specific
	 * naming service. It is up to the implementation class to decide how to
	 * interpret the meaning of the name (for example, as a JNDI name).
	 * <p>
	 * 
	 * @param dest_name
	 *            the name of the JMS destination
	 */
	@Override
	public Destination getDestination(String dest_name)
		throws JMSException, NamingException
	{
		// Returns null for an unregistered name, which then fails both type checks and throws.
		Object obj = lookupObject(dest_name);
		if (obj instanceof Destination)
			return (Destination) obj;
		// A Reference's first address content is read and returned if it is a Destination.
		if (obj instanceof Reference)
		{
			Reference ref = (Reference) obj;
			if (ref.size() > 0)
			{
				RefAddr refAddr = ref.get(0);
				obj = refAddr.getContent();
			}
			if (obj instanceof Destination)
				return (Destination) obj;
		}
		throw new PortalRuntimeException(Rtl.class, "POP.011.0030", new Object[]
		{ dest_name });
	}

	/**
	 * Returns true if the named JMS feature is supported. Should be overriden
	 * by specific provider as appropriate.
	 */
	public boolean isFeatureSupported(String feature_name)
	{
		// The string form defaults to unsupported, while the int form below defaults to supported.
		return false;
	}

	/**
	 * Returns true if the specified JMS feature is supported for this specific
	 * provider.
	 */
	@Override
	public boolean isFeatureSupported(int feature)
	{
		// Feature 2 is checked in onConnect(); with this default, connection metadata is always
		// read.
		return true;
	}

	/**
	 * Returns the provider-specific information expressed as a string (version
	 * number, etc.) for the queue connection.
	 */
	@Override
	public String getQueueProviderInfo()
	{
		return m_queueProviderInfo;
	}

	/**
	 * Returns the provider-specific information expressed as a string (version
	 * number, etc.) for the topic connection.
	 */
	@Override
	public String getTopicProviderInfo()
	{
		return m_topicProviderInfo;
	}

	protected void setQueueProviderInfo(String info)
	{
		// A null value is stored as "unknown" so the getters never return null.
		m_queueProviderInfo = (info == null ? "unknown" : info);
	}

	protected void setTopicProviderInfo(String info)
	{
		m_topicProviderInfo = (info == null ? "unknown" : info);
	}

	/**
	 * Registers the specified JMS connection event listener to receive events
	 * on the set of registered queues and/or topics. Note that, in most cases,
	 * a single instance of this class should register with all known
	 * <code>JMSDestination</code> objects. This operation is analogous to
	 * performing a <code>register()</code> of the listener for each
	 * <code>JMSDestination</code> - based on the boolean value specified, it is
	 * performed for either queues or topics.
	 * <p>
	 * 
	 * @param listener
	 *            the listener
	 * @param for_queue
	 *            true if the registration applies to a queue-based provider,
	 *            false for topic-based.
	 */
	@Override
	@Deprecated
	public void add(IJMSConnectionEvent listener, boolean for_queue)
	{
		// Deprecated: registration goes to the shared JMSConnectionListener, not to individual
		// destinations.
		if (for_queue)
		{
			JMSConnectionListener.INSTANCE.addQueueListener(listener);
		}
		else
			JMSConnectionListener.INSTANCE.addTopicListener(listener);
	}

	/**
	 * Unregisters the specified JMS connection event listener from all
	 * registered queues and/or topics.
	 * <p>
	 * 
	 * @param listener
	 *            the listener
	 */
	@Override
	@Deprecated
	public void remove(IJMSConnectionEvent listener)
	{
		JMSConnectionListener.INSTANCE.removeListener(listener);
	}

	/**
	 * Called when a JMS connection is re-established. This method will notify
	 * any registered listeners, using the
	 * <code>IJMSConnectionEvent.onReconnect()</code> method.
	 * <p>
	 * 
	 * @param for_queue
	 *            true if the registration applies to a queue-based provider,
	 *            false for topic-based.
	 */
	protected void onReconnect(boolean for_queue)
	{
		if (for_queue)
		{
			JMSConnectionListener.INSTANCE.onReconnectQueue();
		}
		else
			JMSConnectionListener.INSTANCE.onReconnectTopic();
		// Connection flag and maintenance mode are updated after listeners are notified.
		m_isConnected = true;
		setMaintenanceMode(false); //disable maintenance mode
	}

	/**
	 * Called when the JMS connection is shutdown or disconnected. This method
	 * will notify any registered listeners, using the
	 * <code>IJMSConnectionEvent.onShutdown()</code> method.
	 * <p>
	 * 
	 * @param for_queue
	 *            true if the registration applies to a queue-based provider,
	 *            false for topic-based.
	 */
	protected void onDisconnect(boolean for_queue)
	{
		if (for_queue)
		{
			JMSConnectionListener.INSTANCE.onDisconnectQueue();
		}
		else
			JMSConnectionListener.INSTANCE.onDisconnectTopic();
		// Any single queue or topic disconnect marks the whole provider disconnected, enters
		// maintenance mode and schedules a JMS re-init retry.
		m_isConnected = false;
		setMaintenanceMode(true);
		startReInitJMSRunner();
	}

	/**
	 * Called when the JMS connection is established.
	 * 
	 * @param type
	 *            either "queue" or "topic"
	 * @param connection
	 *            the JMS connection
	 */
	public void onConnect(String type, Connection connection)
	{
		// Metadata failures are logged only at debug level and do not stop the connected state
		// from being set.
		if (isFeatureSupported(2))
		{
			try
			{
				ConnectionMetaData data = connection.getMetaData();
				if (data != null)
				{
					// Update the provider information in this provider
					// instance
					String info = data.getJMSProviderName() + " version "
						+ data.getProviderVersion() + " JMS version " + data.getJMSVersion();
					// Any type other than "queue", in any case, updates the topic information.
					if (type.equalsIgnoreCase("queue"))
						setQueueProviderInfo(info);
					else
						setTopicProviderInfo(info);
					if (logger.isInfoEnabled())
						logger.info("Established JMS " + type + " connection to provider " + info);
				}
			}
			catch (Exception e)
			{
				logger.debug("JMSProvider.onConnect(), exception getting connection meta data "
					+ e.getMessage());
			}
		}
		else if (logger.isInfoEnabled())
		{
			logger.info("Established JMS "
				+ type
				+ " connection to provider "
				+ (type.equalsIgnoreCase("queue") ? getQueueProviderInfo() : getTopicProviderInfo()));
		}
		// Reached whether or not metadata was read.
		m_isConnected = true;
		setMaintenanceMode(false); //disable maintenance mode
	}

	/**
	 * Stop any queue/topic connections.
	 */
	protected abstract void stopConnections();

	/**
	 * Registry of objects using the object name as the key. The content of the
	 * map is JMS related objects such as Destination or ConnectionFactory.
	 */
	private static Map<String, Object> contextObjects = new HashMap<String, Object>();

	/**
	 * Registers a JMS related object in the context object registry using the
	 * specified name. The object may be a JMS Destination or JMS
	 * ConnectionFactory.
	 * <p>
	 * 
	 * @param name
	 *            the object name
	 * @param object
	 *            the object
	 */
	protected void registerObject(String name, Object object)
	{
		// The registry is a static, unsynchronized HashMap shared by every provider instance; a
		// duplicate name replaces the earlier object.
		getContextObjects().put(name, object);
	}

	/**
	 * Unregisters the named object from the context object registry.
	 * <p>
	 * 
	 * @param name
	 *            the name of the object to unregister
	 */
	protected void unregisterObject(String name)
	{
		getContextObjects().remove(name);
	}

	/**
	 * Looks up an object in the context object registry.
	 * <p>
	 * Note that this is an internal method of JMSProvider. Applications should
	 * use <code>JMSProvider.getDestination()</code> to lookup JMS Destination
	 * objects.
	 * <p>
	 * 
	 * @param name
	 *            the object name
	 * @return the object registered under the name, or null
	 */
	protected Object lookupObject(String name)
	{
		return getContextObjects().get(name);
	}

	/**
	 * Returns the context objects collection. This is protected access only.
	 * 
	 * @return a memory-based collection of objects.
	 */
	protected static Map<String, Object> getContextObjects()
	{
		return contextObjects;
	}

	/**
	 * @return Current server state
	 */
	protected boolean isMaintenanceMode()
	{
		IClusterProvider clusterProvider =
		PortalSystem.getComponentProvider(IClusterProvider.class);
		// Unlike setMaintenanceMode(), this does not check for a null cluster provider.
		return clusterProvider.getServer().isMaintenanceMode();
	}
	
	/**
	 * Switches the clustered server's temporary maintenance mode on or off.
	 * 
	 * @param maintenanceMode
	 *            true to enter maintenance mode, false to leave it
	 */
	protected static void setMaintenanceMode(boolean maintenanceMode)
	{
		IClusterProvider clusterProvider =
		PortalSystem.getComponentProvider(IClusterProvider.class);
		// Maintenance mode is only managed on clustered servers.
		if (clusterProvider != null && clusterProvider.isClustered())
		{
			IServer server = clusterProvider.getServer();
			try
			{
				// leave a non-temporary maintenance mode untouched
				if (server.isMaintenanceMode() && !server.isMaintenanceTemporary())
				{
					return;
				}
				
				// The server may be taken out of maintenance mode only once the portal is ready;
				// it may be put into it at any time.
				if (PortalSystem.isReady() || maintenanceMode)
				{
					// The server is only called when the requested state differs from the current
					// one.
					if (maintenanceMode != server.isMaintenanceMode())
					{
						if (maintenanceMode)
						{
							String reason =
							PortalSystem.localizeMessage(Ui.class, "mws.maitenance.jms.connect", null,
							false);
							server.setMaintenanceMode(maintenanceMode, reason, true);
						}
						else
						{
							// The mode is set with an empty reason when leaving it; the third
							// argument marks it as temporary, the kind this method will later
							// change.
							server.setMaintenanceMode(maintenanceMode, "", true);
						}
					}
				}
			}
			catch (Exception e)
			{
				// ignored
			}
		}
	}
}
