/*
 * Looks up a voting strategy manager by exact implementation class, by IndexEngineType or by type
 * string, through one of two lookup strategies chosen once when the singleton is built. When
 * PortalSystem.isTELibrary() is true, managers are found with ServiceLoader, initialized at once
 * and kept in a list. Otherwise each request queries the OSGi service registry of this class's
 * bundle. Public methods reject null before delegating, and enum lookups become string lookups
 * through toString(). A miss raises PortalException, with code POP.017.0123 on the list path and
 * POP.017.0125 on the registry path.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.PortalSystem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskVotingStrategyManagerFactory {
	private ITaskVotingStrategyManagerFlavours votingStrategyManagerDelegator;

	/**
	 * Holds the managers found on the class path for the life of the factory, so each lookup is a
	 * linear scan with no reloading.
	 */
	private class TaskVotingStrategyManagerFactoryNonOSGi implements ITaskVotingStrategyManagerFlavours {
		private final List<ITaskVotingStrategyManager> serviceLoadersList;

		TaskVotingStrategyManagerFactoryNonOSGi() {
			serviceLoadersList = new ArrayList<>();
			ServiceLoader<ITaskVotingStrategyManager> serviceLoaders =
					ServiceLoader.load(ITaskVotingStrategyManager.class);
			for (Iterator<ITaskVotingStrategyManager> it = serviceLoaders.iterator(); it.hasNext();) {
				ITaskVotingStrategyManager manager = it.next();
				// A manager whose initialize() throws is only logged and is still added to the
				// list, so later lookups can return it.
				try {
					manager.initialize();
				} catch (Exception e) {
					logger.error("Error accured while trying to initialize a task voting manager of type " + manager.getType(), e);
				}
				serviceLoadersList.add(manager);
			}

		}

		@SuppressWarnings("unchecked")
		public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(
				Class<T> engineType)	throws PortalException {

				for (ITaskVotingStrategyManager currentServiceLoader : serviceLoadersList) {
					// Matching uses exact class equality, so a subclass of engineType does not
					// match, and the first match in ServiceLoader order wins.
					if (currentServiceLoader.getClass().equals(engineType)) {
						return (T) currentServiceLoader;
					}
				}

				throw new PortalException(TaskUi.class, "POP.017.0123",
						new Object[] { engineType });
		}

		public ITaskVotingStrategyManager getTaskVotingStrategyManager(
				IndexEngineType engineType) throws PortalException {
			return this.getTaskVotingStrategyManager(engineType.toString());
		}

		public ITaskVotingStrategyManager getTaskVotingStrategyManager(String engineType)
		throws PortalException {
			for (ITaskVotingStrategyManager currentServiceLoader : serviceLoadersList) {
				// Matches against getType(), and engineType is non-null here because the public
				// methods check it first.
				if (engineType.equals(currentServiceLoader.getType())) {
				  logger.debug("Obtaining a task index engine of type " + currentServiceLoader.getType());
					return currentServiceLoader;
				}
			}
			throw new PortalException(TaskUi.class, "POP.017.0123",
					new Object[] { engineType });
		}

	}

	private class TaskVotingStrategyManagerFactoryOSGi implements ITaskVotingStrategyManagerFlavours {

		@SuppressWarnings("unchecked")
		@Override
		public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(Class<T> engineType)
		throws PortalException {
			String name = engineType.getName();
			try {
				logger.debug("Obtaining a task voting strategy manager of type " + name);
				// The bundle context is looked up again on every call.
				BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
				// Gets every registered manager with no filter and calls getService on each in
				// turn. The stream stops at the first one whose runtime class is exactly
				// engineType.
				return engineType.cast(ctx.getServiceReferences(ITaskVotingStrategyManager.class, null).stream()
						.map(reference -> ctx.getService(reference))
						.filter(manager -> manager.getClass() == engineType)
						.findAny()
						.orElseThrow(() -> new PortalException(TaskUi.class, "POP.017.0125", new Object[] { name })));

			} catch (InvalidSyntaxException e) {
				throw new PortalException(e);
			}
		}

		@Override
		public ITaskVotingStrategyManager getTaskVotingStrategyManager(IndexEngineType engineType)
		throws PortalException {
			return this.getTaskVotingStrategyManager(engineType.toString());
		}

		@Override
		public ITaskVotingStrategyManager getTaskVotingStrategyManager(String engineType) throws PortalException {
			try {
				BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
				Collection<ServiceReference<ITaskVotingStrategyManager>> refs =
						ctx.getServiceReferences(ITaskVotingStrategyManager.class, MessageFormat.format(FILTER, engineType));
				if (!refs.isEmpty()) {
					logger.debug("Obtaining a task voting strategy manager of type " + engineType);
					// When several services match, the first one the returned collection yields is
					// used.
					return ctx.getService(refs.iterator().next());
				}
			} catch (InvalidSyntaxException e) {
				throw new PortalException(e);
			}
			throw new PortalException(TaskUi.class, "POP.017.0125", new Object[] { engineType });
		}

}

	private static Logger logger = LoggerFactory.getLogger(TaskVotingStrategyManagerFactory.class);

	/**
	 * Formatted once at class load with the interface name and the literal "{0}", which leaves a
	 * placeholder to be filled with each call's type.
	 */
	private static final String FILTER = MessageFormat.format("(&(objectClass={0})(type={1}))",
			ITaskVotingStrategyManager.class.getName(), "{0}");

	private static TaskVotingStrategyManagerFactory instance;

	/**
	 * Creates the factory on the first call, and the lock makes concurrent first callers construct
	 * it only once.
	 */
	public static TaskVotingStrategyManagerFactory getInstance() {
		if (instance == null ){
			synchronized (TaskVotingStrategyManagerFactory.class) {
				if (instance == null ){
					instance = new TaskVotingStrategyManagerFactory();
				}
			}
		}
		return instance;
	}

	private TaskVotingStrategyManagerFactory() {
		votingStrategyManagerDelegator = PortalSystem.isTELibrary() ? new TaskVotingStrategyManagerFactoryNonOSGi() : new TaskVotingStrategyManagerFactoryOSGi();
	}

	public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(Class<T> engineType)
	throws PortalException {
		checkArgs(engineType);
		return votingStrategyManagerDelegator.getTaskVotingStrategyManager(engineType);
	}

	public ITaskVotingStrategyManager getTaskVotingStrategyManager(IndexEngineType engineType)
			throws PortalException {
		checkArgs(engineType);
		return votingStrategyManagerDelegator.getTaskVotingStrategyManager(engineType.toString());
	}

	public ITaskVotingStrategyManager getTaskVotingStrategyManager(String engineType) throws PortalException {
		checkArgs(engineType);
		return votingStrategyManagerDelegator.getTaskVotingStrategyManager(engineType);
	}

	/**
	 * Rejects null here, so neither delegate ever receives a null engine type.
	 */
	private static void checkArgs(Object arg) {
		if (arg == null) {
			throw new IllegalArgumentException("Engine type cannot be null!");
		}
	}
}
