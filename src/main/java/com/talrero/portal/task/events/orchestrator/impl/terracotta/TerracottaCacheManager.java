package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.TerracottaClientConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates CacheManager creation/access and handles Terracotta configuration.<br>
 * This class is isolated mainly for creation/access of the cache manager for scheduling.
 */
public class TerracottaCacheManager {
	private static final String CACHE_CONFIG_NAME = "task-schedule-ehcache.xml";
	private static final String SCHEDULE_CACHE_NAME = "com.zallador.mws.task.schedule";
	private static final String LOCK_CACHE_NAME = "com.zallador.mws.task.schedule.locks";

	private static final Logger logger = LoggerFactory.getLogger(TerracottaCacheManager.class);

	/**
	 * One static lock guards both the shared CacheManager instance and cacheMap across all
	 * callers.
	 */
	private static final ReentrantReadWriteLock monitor = new ReentrantReadWriteLock();
	private static final ReentrantReadWriteLock.ReadLock readLock = monitor.readLock();
	private static final ReentrantReadWriteLock.WriteLock writeLock = monitor.writeLock();

	private static TerracottaCacheManager factoryInstance = new TerracottaCacheManager();
	private static CacheManager instance = null;

	/**
	 * Caches looked up by name; cleared whenever the CacheManager is shut down so stale handles
	 * are not reused.
	 */
	private static Map<String, Cache> cacheMap = new HashMap<String, Cache>();
	private static TerracottaConfig tcConfig;

	/**
	 * Hide constructor for factory-access pattern
	 */
	private TerracottaCacheManager() {
		// hide constructor
	}

	/**
	 * Takes effect only on the next activate(), which reads tcConfig when building the manager.
	 */
	public static void configure(Properties configuration) {
		tcConfig = getTerracottaConfig(configuration);
	}

	/**
	 * Lazily falls back to defaults (localhost:9510, no rejoin) when configure() was never called.
	 */
	public static TerracottaConfig getTerracottaConfig() {
		if (tcConfig == null) {
			tcConfig = new TerracottaConfig(null);
		}
		return tcConfig;
	}

	public static TerracottaConfig getTerracottaConfig(Properties props) {
		return new TerracottaConfig(props);
	}

	public static TerracottaCacheManager getInstance() {
		return factoryInstance;
	}

	/**
	 * Any failure is logged and yields null rather than propagating, leaving the manager inactive.
	 */
	private CacheManager createCacheManagerInstance() {
		InputStream configStream = null;
		try {
			configStream = getClass().getResourceAsStream(CACHE_CONFIG_NAME);
			CacheManager cacheManager = null;
			Configuration config = ConfigurationFactory.parseConfiguration(configStream);
			addTerracottaConfig(config, getTerracottaConfig());
			config.validate();
			logger.info("Configuration validated successfully");
			Map<String, CacheConfiguration> cacheConfigs = config.getCacheConfigurations();
			for (CacheConfiguration each : cacheConfigs.values()) {
				logger.debug("Validating cache configuration for " + each.getName());
				each.validateConfiguration();
			}
			cacheManager = CacheManager.newInstance(config);
			logger.debug("CacheManager created, name: " + cacheManager.getName());
			return cacheManager;
		}
		catch (Throwable t) {
			logger.error("Failed creating cache manager", t);
		}
		finally {
			if (configStream != null) {
				try {
					configStream.close();
				}
				catch (IOException ioe) {
					logger.warn("Could not close configuration input stream for " + CACHE_CONFIG_NAME);
				}
			}
		}
		return null;
	}

	private void addTerracottaConfig(Configuration config, TerracottaConfig terracottaConfig) {
		// A Terracotta section already in the XML wins; the programmatic host, port and rejoin are
		// then ignored.
		if (config.getTerracottaConfiguration() == null) {
			logger.info("Using Terracotta connection to " + terracottaConfig.getUrl());
			TerracottaClientConfiguration tc = new TerracottaClientConfiguration();
			tc.setUrl(terracottaConfig.getUrl());
			tc.setRejoin(terracottaConfig.getRejoin());
			config.addTerracottaConfig(tc);
		}
		else {
			logger.warn("Found pre-existing terracotta configuration in XML config");
		}
	}

	/**
	 * Start the Terracotta cache client. After activation, the cache instances are available for usage.
	 */
	public void activate() {
		logger.debug("Activating Cache Manager");
		// Write lock is reentrant, so the nested deactivate() can take it again on the same
		// thread.
		writeLock.lock();
		try {
			// Any existing manager is shut down first so two instances never run side by side.
			deactivate();
			instance = createCacheManagerInstance();
		}
		catch (Exception ex) {
			logger.error("CacheManager init error - may recover subsequently");
		}
		finally {
			writeLock.unlock();
		}
	}

	/**
	 * Stop the Terracotta cache client. Depending on the cache configuration this may clear any local data, whereas
	 * Terracotta DSO data is kept.
	 */
	public void deactivate() {
		logger.info("De-activating Cache Manager");
		writeLock.lock();
		try {
			shutdownCacheManager();
		}
		finally {
			writeLock.unlock();
		}
	}

	/**
	 * Check if the TC client cache management is accessible.
	 *
	 * @return TRUE when the cache manager is ready, FALSE otherwise.
	 */
	public boolean isActivated() {
		readLock.lock();
		try {
			// A manager that exists but is shutting down or uninitialised reports not activated.
			return instance != null && instance.getStatus() == Status.STATUS_ALIVE;
		}
		finally {
			readLock.unlock();
		}
	}

	/**
	 * Check whether the already looked-up cache with the given name is alive.
	 */
	public boolean isCacheAlive(String cacheName) {
		return isCacheAlive(getFromMap(cacheName));
	}

	/**
	 * Check whether the given cache is non-null and alive.
	 */
	public boolean isCacheAlive(Cache cache) {
		return cache != null && cache.getStatus() == Status.STATUS_ALIVE;
	}

	/**
	 * get the Schedule_Cache for the schedule store
	 *
	 * @return the schedule cache
	 */
	public Cache getScheduleCache() {
		return getCache(SCHEDULE_CACHE_NAME);
	}

	/**
	 * get the Lock_Cache for the lock store
	 *
	 * @return the lock cache
	 */
	public Cache getLockCache() {
		return getCache(LOCK_CACHE_NAME);
	}

	private Cache getFromMap(String cacheName) {
		readLock.lock();
		try {
			return cacheMap.get(cacheName);
		}
		finally {
			readLock.unlock();
		}
	}

	/**
	 * A cached handle is reused while alive; otherwise it is refetched from the current manager,
	 * or null when the manager or cache is gone.
	 */
	private Cache getCache(String cacheName) {
		readLock.lock();
		try {
			Cache result = getFromMap(cacheName);
			if (!isCacheAlive(result)) {
				if (instance != null && instance.cacheExists(cacheName)) {
					result = instance.getCache(cacheName);
					if (result != null) {
						// Mutating cacheMap under only the read lock means concurrent getCache
						// calls may put at the same time into the HashMap.
						cacheMap.put(cacheName, result);
					}
				}
				else {
					result = null;
				}
			}
			return result;
		}
		finally {
			readLock.unlock();
		}
	}

	/**
	 * Callers must hold the write lock; idempotent when no manager exists.
	 */
	private void shutdownCacheManager() {
		if (instance != null) {
			instance.shutdown();
			instance = null;
			cacheMap.clear();
		}
	}
}
