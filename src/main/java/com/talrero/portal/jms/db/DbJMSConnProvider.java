/*
 * Adapts the standard JMS connection provider to the database-backed JMS client. It builds topic
 * and queue factories through DbJMSClient and registers them, along with queues and topics, under
 * their JNDI names. Each registered name is recorded so that shutdown can unregister it. init may
 * start a static thread that calls spJMSPurgeEvents on a fixed period. onShutdown stops both
 * connections and shuts down DbJMSClient before passing on to the superclass.
 */
package com.talrero.portal.jms.db;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.DeliveryService;
import com.talrero.rtl.msg.jms.JMSStdConnProvider;
import com.talrero.rtl.util.thread.ControllableThread;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Deprecated
public class DbJMSConnProvider extends JMSStdConnProvider
{
	public DbJMSConnProvider() throws InitializationException
	{
	}

	/**
	 * The property is in seconds and is converted to milliseconds, so the default 60 becomes
	 * 60000.
	 */
	public static int EVENT_PURGE_PERIOD = Integer.parseInt(System.getProperty("db.jms.purge.event.period", "60")) * 1000;

	/**
	 * Static, so it is shared by all provider instances. A second init overwrites the reference
	 * without stopping the earlier thread.
	 */
	private static JMSPurgeThread purgeThread;

	/**
	 * Holds every JNDI name this instance registered, so shutdown can unregister exactly those
	 * names.
	 */
	private List<String> registeredObjectNames = new ArrayList<String>();

	private static class JMSPurgeThread extends ControllableThread
	{
		private Logger logger = LoggerFactory.getLogger(getClass());

		public JMSPurgeThread(int delay)
		{
			super(delay);
			setName("JMSPurgeEventsThread");
		}

		@Override
		public void onRun()
		{
			try( ISqlWorker worker = DataManager.createWorker(); )
			{
				// Passes 0 as the single procedure argument on every cycle. Errors are logged and
				// the next cycle tries again.
				worker.executeUpdateProc("spJMSPurgeEvents", new Object[] {0});
			}
			catch( Exception e )
			{
				logger.warn(e.getMessage(), e);
			}
		}
	}

	@Override
	protected boolean isNotClustered()
	{
		return false;
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException
	{
		super.init(data, phase);

		IConnectionInfo connInfo = ConnectionManager.getConnInfo("default");
		// The purge thread starts only if the library-mode system property is unset, a "default"
		// connection exists, and its server type is not derby.
		if( System.getProperty("com.talrero.library.mode") == null && connInfo != null && !connInfo.getServerType().equals("derby") )
		{
			purgeThread = new JMSPurgeThread(EVENT_PURGE_PERIOD);
			purgeThread.requestStart();
		}

		setMaintenanceMode(false);
		logger.info("DbJMSConnProvider initialized successfully");
	}

	@Override
	protected void startRemoteDelivery()
	{
		// In library mode the event service configuration is read from the classpath, otherwise
		// from the config location. This happens before the superclass starts its own remote
		// delivery.
		DeliveryService.getInstance().startRemoteDelivery(PortalSystem.isLibraryMode() ? "class:/mws-config/eventService.xml" : "config:/eventService.xml");

		super.startRemoteDelivery();
	}

	public void shutdown()
	{
		if( purgeThread != null )
		{
			purgeThread.requestStop();
			try
			{
				// Waits up to five purge periods, 300000 ms by default.
				purgeThread.join(EVENT_PURGE_PERIOD * 5);
			}
			catch( InterruptedException e )
			{
				logger.warn(e.getMessage(), e);
			}
		}
		purgeThread = null;

		// Unregisters every factory and destination name this instance added, then clears the list
		// so a repeated shutdown does nothing.
		for( String name : registeredObjectNames )
		{
			unregisterObject(name);
		}
		registeredObjectNames.clear();
		
		super.shutdown();
	}

	protected void registerQueue(Element destination) throws JMSException, NamingException, Exception
	{
		String queueName = XMLUtil.getAttributeEx(destination, "JNDIName");
		// A short-lived session is used only to create the Queue object, and it is closed even if
		// registration fails.
		QueueSession qs = getQueueConnection().createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
		try
		{
			Queue queue = qs.createQueue(queueName);
			registerObject(queueName, queue);
			registeredObjectNames.add(queueName);
		}
		finally
		{
			qs.close();
		}
	}

	protected void registerTopic(Element destination) throws JMSException, NamingException, Exception
	{
		String topicName = XMLUtil.getAttributeEx(destination, "JNDIName");
		TopicSession ts = getTopicConnection().createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
		try
		{
			Topic topic = ts.createTopic(topicName);
			registerObject(topicName, topic);
			registeredObjectNames.add(topicName);
		}
		finally
		{
			ts.close();
		}

	}

	public void onShutdown()
	{
		// Errors from stopping either connection are swallowed, so DbJMSClient.shutdown and
		// super.onShutdown always run.
		try
		{
			getQueueConnection().stop();
		}
		catch( Exception e )
		{
		}
		try
		{
			getTopicConnection().stop();
		}
		catch( Exception e )
		{
		}
		DbJMSClient.shutdown();
		
		super.onShutdown();
	}

	protected void registerFactory(Element factory) throws JMSException, NamingException
	{

		// get jms client id
		String jmsClientID;
		// The client ID passed to DbJMSClient comes from this system property. If it is empty, the
		// cluster server's component name is used, and a missing server is an error.
		jmsClientID = System.getProperty("com.talrero.jms.clientId");
		if( StringTools.isEmpty(jmsClientID) )
		{
			// fall back to the cluster server name
			logger.warn("can't retrieve property for com.talrero.jms.clientId use cluster server name instead.");
			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
			IServer server = cp.getServer();
			if( server == null )
			{
				throw new JMSException("can't retrieve property for com.talrero.jms.clientId and PortalSystem.getClusterProvider().getServer() return null");
			}
			jmsClientID = server.getComponentName();
		}

		String name = XMLUtil.getAttributeEx(factory, "JNDIName");
		String type = XMLUtil.getAttributeEx(factory, "type");

		// An empty datasource name is always passed to the factories.
		String datasource = "";

		try
		{
			// Only "topic" and "queue" produce a factory. Any other type is logged and nothing is
			// registered.
			if( "topic".equals(type) )
			{
				TopicConnectionFactory topicFactory = DbJMSClient.createTopicFactory(jmsClientID, datasource);
				registerObject(name, topicFactory);
				registeredObjectNames.add(name);
				setTopicConnectionFactory(name);
			}
			else if( "queue".equals(type) )
			{
				QueueConnectionFactory queueFactory = DbJMSClient.createQueueFactory(jmsClientID, datasource);
				registerObject(name, queueFactory);
				registeredObjectNames.add(name);
				setQueueConnectionFactory(name);
			}
			else
			{
				logger.warn("DbJMSConnProvider.registerFactory() : ERROR : unknown JMS destination type " + type);
			}
		}
		catch( Exception e )
		{
			logger.warn(e.getMessage(), e);
			// Any failure, including an unsupported database type from DbJMSClient.init, is
			// rethrown as a JMSException that carries only the message.
			throw new JMSException(e.getMessage());
		}
	}
}
