package com.talrero.portal.jms.um;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JMS provider on a messaging realm (system property RNAME). The factories, queues and
 * topics listed in the provider configuration are created on the realm, bound into the realm's
 * JNDI context and registered with the portal under their JNDI names:
 * <pre>
 * JMSServer/JMSConnectionFactory JNDIName type=topic|queue|xa|(other: generic)
 * JMSServer/JMSQueue JNDIName [channelType=QueueType] [sync=true|false] [capacity=events]
 * JMSServer/JMSTopic JNDIName [channelType=QueueType] [sync=true|false] [capacity=events]
 * </pre>
 * The channel type defaults to RELIABLE, sync to false and capacity to 0 (the global store
 * capacity).
 */
public class UmJMSConnProvider extends UmJMSClient
{
	private final List<String> registeredObjectNames = new ArrayList<String>();

	public UmJMSConnProvider() throws InitializationException
	{
		super();
	}

	@Override
	protected void registerJMSObjects(Element root) throws Exception
	{
		// Without the realm's JNDI context nothing can be created or looked up, so the whole
		// configuration is skipped and initialization still goes on.
		if (!createInitialContext())
		{
			logger.error("No JNDI context for the messaging realm " + getUMRealmName()
				+ "; no JMS objects are registered");
			return;
		}
		NodeList nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSConnectionFactory");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element factory = (Element) nodes.item(i);
			String name = XMLUtil.getAttributeEx(factory, "JNDIName");
			String type = factory.getAttribute("type");
			// Types are matched case-sensitively. Any other value, including a missing attribute,
			// gives a generic factory.
			if ("topic".equals(type))
			{
				createTopicConnectionFactory(name);
				// The factory becomes the topic connection factory only if the lookup after
				// creation succeeded and it was registered.
				if (bindFromContext(name))
					setTopicConnectionFactory(name);
			}
			else if ("queue".equals(type))
			{
				createQueueConnectionFactory(name);
				if (bindFromContext(name))
					setQueueConnectionFactory(name);
			}
			else if ("xa".equals(type))
			{
				createXAConnectionFactory(name);
				bindFromContext(name);
			}
			else
			{
				createConnectionFactory(name);
				bindFromContext(name);
			}
		}
		nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSQueue");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element queue = (Element) nodes.item(i);
			String name = XMLUtil.getAttributeEx(queue, "JNDIName");
			createQueue(name, getChannelType(queue), isSync(queue), getCapacity(queue));
			bindFromContext(name);
		}
		nodes = XMLUtil.selectNodeList(root, "JMSServer/JMSTopic");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element topic = (Element) nodes.item(i);
			String name = XMLUtil.getAttributeEx(topic, "JNDIName");
			createTopic(name, getChannelType(topic), isSync(topic), getCapacity(topic));
			bindFromContext(name);
		}
	}

	/**
	 * Registers the object bound in the realm's JNDI context under the name with the portal.
	 */
	protected boolean bindFromContext(String name)
	{
		Context context = getJNDIContext();
		if (context == null)
			return false;
		try
		{
			Object object = context.lookup(name);
			if (object == null)
				return false;
			registerObject(name, object);
			// Names are kept so that shutdown unregisters exactly the objects this provider
			// registered.
			registeredObjectNames.add(name);
			return true;
		}
		catch (NamingException e)
		{
			logger.error("Unable to look up JMS object " + name, e);
			return false;
		}
	}

	private static QueueType getChannelType(Element destination)
	{
		String type = destination.getAttribute("channelType");
		if (StringTools.isEmpty(type))
			return QueueType.RELIABLE;
		try
		{
			// The value is trimmed and upper-cased before matching the enum constant, so "
			// reliable " gives RELIABLE.
			return QueueType.valueOf(type.trim().toUpperCase());
		}
		catch (IllegalArgumentException e)
		{
			logger.warn("Unknown channel type " + type + " for " + destination.getAttribute("JNDIName") + ", using RELIABLE");
			return QueueType.RELIABLE;
		}
	}

	private static boolean isSync(Element destination)
	{
		// Only "true", in any case, enables sync. A missing or other value means false.
		return Boolean.parseBoolean(destination.getAttribute("sync"));
	}

	private static int getCapacity(Element destination)
	{
		String capacity = destination.getAttribute("capacity");
		if (StringTools.isEmpty(capacity))
			return 0;
		try
		{
			// A non-numeric value falls back to 0, the global store capacity, without a warning.
			// Negative numbers are passed on unchanged.
			return Integer.parseInt(capacity.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public void shutdown()
	{
		// Portal registrations are removed before the client itself is shut down, and the context
		// is reset last.
		for (String name : registeredObjectNames)
		{
			unregisterObject(name);
		}
		registeredObjectNames.clear();
		super.shutdown();
		resetContext();
	}
}
