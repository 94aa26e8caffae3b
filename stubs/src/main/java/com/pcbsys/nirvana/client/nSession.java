/*
 * Stand-in for com.pcbsys.nirvana.client.nSession of the UM messaging client, which no public
 * registry serves. No realm server can be had, so each realm (keyed by its address list) keeps its
 * queues and channels in memory for the life of the JVM; queues and channels share one name space.
 */
package com.pcbsys.nirvana.client;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class nSession
{
	private static final Map<String, Realm> REALMS = new ConcurrentHashMap<String, Realm>();

	private final nSessionAttributes attributes;
	private boolean initialised;
	private boolean closed;

	nSession(nSessionAttributes attributes)
	{
		this.attributes = attributes;
	}

	public synchronized void init()
		throws nBaseClientException
	{
		if (closed)
			throw new nBaseClientException("Session to " + attributes + " is closed");
		initialised = true;
	}

	public void createQueue(nChannelAttributes nca)
		throws nBaseClientException
	{
		realm().create(nca, true);
	}

	public void createChannel(nChannelAttributes nca)
		throws nBaseClientException
	{
		realm().create(nca, false);
	}

	public void deleteQueue(nChannelAttributes nca)
		throws nBaseClientException
	{
		realm().delete(nca, true);
	}

	public void deleteChannel(nChannelAttributes nca)
		throws nBaseClientException
	{
		realm().delete(nca, false);
	}

	synchronized void close()
	{
		closed = true;
		initialised = false;
	}

	private synchronized Realm realm()
		throws nBaseClientException
	{
		if (!initialised)
			throw new nBaseClientException("Session to " + attributes + " is not initialised");
		return REALMS.computeIfAbsent(attributes.toString(), k -> new Realm());
	}

	/**
	 * The queues and channels of one realm, by name.
	 */
	private static class Realm
	{
		private final Map<String, nChannelAttributes> queues = new HashMap<String, nChannelAttributes>();
		private final Map<String, nChannelAttributes> channels = new HashMap<String, nChannelAttributes>();

		synchronized void create(nChannelAttributes nca, boolean queue)
			throws nBaseClientException
		{
			String name = nameOf(nca);
			if (queues.containsKey(name) || channels.containsKey(name))
				throw new nChannelAlreadyExistsException((queues.containsKey(name) ? "Queue " : "Channel ") + name + " already exists");
			(queue ? queues : channels).put(name, nca);
		}

		synchronized void delete(nChannelAttributes nca, boolean queue)
			throws nBaseClientException
		{
			String name = nameOf(nca);
			if ((queue ? queues : channels).remove(name) == null)
				throw new nChannelNotFoundException((queue ? "Queue " : "Channel ") + name + " not found");
		}

		private static String nameOf(nChannelAttributes nca)
			throws nIllegalArgumentException
		{
			if (nca == null || nca.getName() == null || nca.getName().length() == 0)
				throw new nIllegalArgumentException("No channel name given");
			return nca.getName();
		}
	}
}
