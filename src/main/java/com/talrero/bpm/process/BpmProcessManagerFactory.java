package com.talrero.bpm.process;

/**
 * Hands out process managers through the factory installed by the active manager implementation
 * (BpmProcessManager.init or BpmProcessManagerIS.init).
 */
public class BpmProcessManagerFactory
{
	public interface IBpmProcessManagerFactory
	{
		public IBpmProcessManager createBpmProcessManager(String user);
	}

	private static volatile IBpmProcessManagerFactory factoryImpl;

	/**
	 * Replaces any earlier factory; the last call wins for every later getBpmProcessManager.
	 */
	public static void setFactoryImpl(IBpmProcessManagerFactory factory)
	{
		factoryImpl = factory;
	}

	public static IBpmProcessManager getBpmProcessManager(String user)
	{
		// The field is read once, so a concurrent setFactoryImpl cannot slip in between the null
		// check and the call.
		IBpmProcessManagerFactory factory = factoryImpl;
		if (factory == null)
			throw new IllegalStateException("BPM process manager is not initialized");
		return factory.createBpmProcessManager(user);
	}
}
