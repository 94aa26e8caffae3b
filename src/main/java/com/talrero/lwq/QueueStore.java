/*
 * Named set of queues. createQueue registers a queue id with its class, and guaranteed stores also
 * write that class name to disk. openBasicQueue builds the queue object once, by reflection, and
 * then hands out the same instance to every caller. Closing a queue or the store wakes threads
 * blocked in remove, and closing the store also drops it from the factory. Every public method
 * synchronizes on the store.
 */
package com.talrero.lwq;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A named set of queues. Guaranteed stores keep each queue in a directory under the store home,
 * with its class recorded next to its messages; volatile stores keep everything in memory.
 */
public class QueueStore
{
	/**
	 * Holds a queue's class name inside its directory, so a later process can reopen the queue
	 * without calling createQueue again.
	 */
	private static final String TYPE_FILE = "queue.type";

	private final String name;
	private final Message.StorageType storageType;
	private final File home;
	/**
	 * Only types registered through createQueue in this instance; types read back from disk are
	 * not added here.
	 */
	private final Map<String, Class<? extends Queue>> queueTypes = new HashMap<String, Class<? extends Queue>>();
	/**
	 * One live queue object per id, shared by all callers until closeQueue or close.
	 */
	private final Map<String, Queue> openQueues = new HashMap<String, Queue>();
	private boolean closed = false;

	QueueStore(String name, Message.StorageType storageType, File home)
	{
		this.name = name;
		this.storageType = storageType;
		this.home = home;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Creates the queue unless it already exists, in which case its stored messages are kept.
	 */
	public synchronized void createQueue(String queueId, Class<? extends Queue> queueType) throws LwqException
	{
		checkOpen();
		// A repeated create is ignored even if it names another class, so the first registered
		// type wins.
		if (queueTypes.containsKey(queueId))
			return;
		if (storageType == Message.StorageType.Guaranteed)
		{
			File dir = queueDirectory(queueId);
			File typeFile = new File(dir, TYPE_FILE);
			try
			{
				Files.createDirectories(dir.toPath());
				// An existing type file is never overwritten, so a queue created again after a
				// restart keeps its recorded class and stored messages.
				if (!typeFile.exists())
					Files.write(typeFile.toPath(), queueType.getName().getBytes(StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				throw new LwqException("Unable to create queue " + queueId + " in " + dir, e);
			}
		}
		queueTypes.put(queueId, queueType);
	}

	public synchronized Queue openBasicQueue(String queueId) throws LwqException
	{
		checkOpen();
		Queue queue = openQueues.get(queueId);
		if (queue != null)
			return queue;
		Class<? extends Queue> type = queueTypes.get(queueId);
		File dir = null;
		if (storageType == Message.StorageType.Guaranteed)
		{
			dir = queueDirectory(queueId);
			// Volatile stores have no type file, so their queues must be created in this process
			// before they can be opened.
			if (type == null)
				type = readQueueType(queueId, new File(dir, TYPE_FILE));
		}
		if (type == null)
			throw new LwqException("Queue " + queueId + " does not exist in store " + name);
		try
		{
			// The queue class needs a public (String, File) constructor. A null directory, as for
			// volatile stores, makes the queue memory-only.
			queue = type.getConstructor(String.class, File.class).newInstance(queueId, dir);
		}
		catch (ReflectiveOperationException e)
		{
			// Exceptions thrown by the constructor arrive wrapped, so an LwqException from loading
			// stored messages is unwrapped and rethrown as is.
			if (e.getCause() instanceof LwqException)
				throw (LwqException) e.getCause();
			throw new LwqException("Unable to open queue " + queueId + " of type " + type.getName(), e);
		}
		openQueues.put(queueId, queue);
		return queue;
	}

	public synchronized void closeQueue(String queueId) throws LwqException
	{
		Queue queue = openQueues.remove(queueId);
		if (queue == null)
			throw new LwqException("Queue " + queueId + " is not open in store " + name);
		// Closing wakes threads waiting in remove, which then fail because the queue is closed.
		queue.close();
	}

	public synchronized void close() throws LwqException
	{
		for (Queue queue : openQueues.values())
			queue.close();
		openQueues.clear();
		closed = true;
		// After deregistration the factory builds a fresh store the next time this name is
		// requested.
		QueueStoreFactory.getInstance().removeQueueStore(this);
	}

	private void checkOpen() throws LwqException
	{
		if (closed)
			throw new LwqException("Queue store " + name + " is closed");
	}

	private File queueDirectory(String queueId)
	{
		// Layout is home/storeName/queueId.
		return new File(new File(home, name), queueId);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Queue> readQueueType(String queueId, File typeFile) throws LwqException
	{
		if (!typeFile.exists())
			return null;
		try
		{
			String className = new String(Files.readAllBytes(typeFile.toPath()), StandardCharsets.UTF_8).trim();
			// Resolved through the class loader of Queue, not the caller's context loader.
			Class<?> type = Class.forName(className, true, Queue.class.getClassLoader());
			if (!Queue.class.isAssignableFrom(type))
				throw new LwqException("Stored type " + className + " of queue " + queueId + " is not a queue");
			return (Class<? extends Queue>) type;
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new LwqException("Unable to read the type of queue " + queueId, e);
		}
	}
}
