package com.talrero.lwq;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out queue stores by name. A store's files live under the working directory (user.dir) at
 * the time it is first requested, next to its "NAME.xml" configuration file.
 */
public class QueueStoreFactory
{
	private static final QueueStoreFactory INSTANCE = new QueueStoreFactory();

	private final Map<String, QueueStore> stores = new HashMap<String, QueueStore>();

	public static QueueStoreFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Stores are cached by name. A later call with a different storage type gets the existing
	 * store unchanged. The working directory is read only when the store is first built.
	 */
	public synchronized QueueStore getQueueStore(String name, Message.StorageType storageType) throws LwqException
	{
		QueueStore store = stores.get(name);
		if (store == null)
		{
			File home = new File(System.getProperty("user.dir"));
			if (storageType == Message.StorageType.Guaranteed && !home.isDirectory())
				throw new LwqException("Queue store directory " + home + " does not exist");
			store = new QueueStore(name, storageType, home);
			stores.put(name, store);
		}
		return store;
	}

	synchronized void removeQueueStore(QueueStore store)
	{
		stores.remove(store.getName());
	}
}
