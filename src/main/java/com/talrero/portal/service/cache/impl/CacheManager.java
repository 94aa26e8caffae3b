package com.talrero.portal.service.cache.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * OSGi component published both as the cache manager and as a component provider; immediate
 * activation means it starts as soon as its references are satisfied, and the default cache
 * configuration comes from the cache.xml named in properties.
 */
@Component(service = { ICacheManager.class, IComponentProvider.class },
		property = { "name:String=cache",
				"configFile:String=config:/cache.xml" }, immediate = true)
public class CacheManager extends BaseProvider implements ICacheManager {

	private Logger logger = LoggingUtils.getLogger("dataAccess", getClass());

	/**
	 * An XPath query that defines what components this provider can manage.
	 */
	public static final String CACHES_QUERY = "/Caches/*[@enabled='true']";

	private static final String CACHE_MNG_CONFIG_PARAM = "com.talrero.mws.cachemanager.configfile";
	// The invalidation thread is static but is replaced by every constructor call, so the most
	// recently constructed manager owns the thread that stopThread and the bind methods act on.
	private static CacheInvalThread m_thread;
	// Interval in milliseconds handed to the invalidation thread; 60 * 1000 is one minute.
	private int CACHE_INVAL_TIMEOUT = 60 * 1000;

	IMetaContext mc;

	/**
	 * Array containing caches. Keeps caches places by associated
	 * cache's transient id.
	 */
	ICache[] caches = new ICache[50];

	private ConfigurationAdmin m_configAdmin;

	private Collection<?> componentRegistryCollection;

	public CacheManager() {
		super();
		initComponentsMap();
		// The thread is created here but only started in init, so caches bound before init are
		// queued on a thread that is not yet running.
		m_thread = new CacheInvalThread(CACHE_INVAL_TIMEOUT);
		m_thread.setName("Cache Inval Thread");
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindCache(ICache service, Map<String, Object> config) {
		// OSGI interface to register ICache from FRG bundles.
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Bound ICache: {}", componentName);
		}
		// Caches whose key cannot be built or whose component is disabled are ignored entirely: no
		// provider is set and they are not tracked for invalidation.
		if (componentName != null && isComponentEnabled(componentName)) {
			service.setComponentProvider(this);
			m_components.put(componentName, service);
			m_thread.addCache(service);
		}
	}

	protected void unbindCache(ICache service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound ICache: {}", componentName);
		}
		// Removal from the invalidation thread comes first so it stops touching the cache before
		// the provider link is cleared below.
		m_thread.removeCache(service);
		forgetCacheId(service);
		if (m_components != null) {
			// Removes only when the mapped value is this same service, so a newer cache bound
			// under the same name is left in place.
			m_components.remove(componentName, service);
		}
		service.setComponentProvider(null);
	}

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	/**
	 * This binds to the ConfigurationAdmin of the Felix container.
	 *
	 * @param configAdmin
	 */
	@Reference
	void setConfigurationAdmin(ConfigurationAdmin configAdmin) {
		this.m_configAdmin = configAdmin;
	}

	/**
	 * The method that performs required actions to activate this instance of
	 * the ICacheManager SCR component.
	 *
	 * @param config - FileConfig.
	 * @throws InitializationException - if initialization result in such error.
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Stops the cache invalidation thread.
	 */
	public void stopThread() {
		if (m_thread != null) {
			m_thread.requestStop();
			try {
				// Waits up to five invalidation intervals, 5 * 60000 ms = five minutes, before
				// giving up on the thread ending.
				m_thread.join(CACHE_INVAL_TIMEOUT * 5);
			} catch (InterruptedException e) {
				logger.warn(e.getMessage(), e);
			}
		}
	}

	/* see comments for corresponding method in ICacheManager */
	@Override
	public ICache getCache(String name) {
		return (ICache) getComponent(name);
	}

	@Override
	public ICache getCache(int cacheID) {
		// Ids are limited to the fixed table size of 50; anything else returns null without
		// searching.
		if (cacheID >= 0 && cacheID < 50) {
			ICache cache = caches[cacheID];
			if (cache == null) {
				// getCache for the first time: find and save in cache
				Iterator<IComponent> iter = m_components.values().iterator();
				// Only DBCache instances carry a type id, so other caches can never be found
				// through this method.
				while (iter.hasNext()) {
					IComponent component = iter.next();
					if (!(component instanceof ICache)) {
						continue;
					}
					cache = (ICache) component;
					if (cache instanceof DBCache) {
						int id = ((DBCache) cache).m_cacheTypeID;
						if (id == cacheID) {
							// Remembered so later lookups for this id skip the scan; entries are
							// cleared when the cache is removed or unbound, and on shutdown.
							caches[id] = cache;
							return cache;
						}
					}
				}
				return null; // not found
			} else {
				return cache;
			}
		} else {
			return null;
		}
	}

	@Override
	public ICache createCache(String className, String name, int maxSize, boolean isClustered, String phase,
			Map<String, Object> properties) throws PortalException, InitializationException {
		// The true flag is passed to the component data; the cache is then built and registered
		// through initComponent, which also adds it to the invalidation thread.
		CacheComponentData ccd = new CacheComponentData(this, className, name, true, maxSize, isClustered);

		if (properties != null) {
			ccd.setProperties(properties);
		}

		return (ICache) initComponent(ccd, phase);
	}

	public void removeCache(String name) throws PortalException {
		ICache cache = getCache(name);
		if (cache != null) {
			unregisterComponent(cache.getComponentData(), true);
			m_thread.removeCache(cache);
			forgetCacheId(cache);
		}
		logger.info("Removed cache:" + name);
	}

	private void forgetCacheId(ICache cache) {
		for (int i = 0; i < caches.length; i++) {
			if (caches[i] == cache) {
				caches[i] = null;
			}
		}
	}

	public void flushAllCaches(ICacheKey key) {
		Map<?, ?> map = getComponents();
		// Locking on the components map keeps it from changing during iteration; every value is
		// cast to ICache, so any non-cache component here would fail the flush.
		synchronized (map) {
			Iterator<?> iter = map.values().iterator();
			while (iter.hasNext()) {
				ICache cache = (ICache) iter.next();
				cache.flush(key);
			}
		}
	}

	/* see comments for corresponding method in ICacheManager */
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		// Repeated init calls are ignored once initialized, which also keeps the thread from being
		// started twice and throwing IllegalThreadStateException.
		if (!m_isInitialized) {
			m_thread.start();
			try {
				// A system property, when set, overrides the configured cache file before the base
				// class reads it.
				String cacheMngConfFile = System
						.getProperty(CacheManager.CACHE_MNG_CONFIG_PARAM);
				if (cacheMngConfFile != null) {
					data.setConfigFile(cacheMngConfFile);

				}
			} catch (PortalException e) {
				throw new InitializationException(e);
			}
			super.init(data, phase);
		}
	}

	/* see comments for corresponding method in ICacheManager */
	@Override
	public void shutdown() {
		super.shutdown();
		// The base shutdown runs first so caches are torn down before the invalidation thread is
		// asked to stop.
		stopThread();
		mc = null;
		for (int i = 0; i < caches.length; i++) {
			caches[i] = null;
		}
	}

	@Override
	public String getComponentQueryString() {
		return CACHES_QUERY;
	}

	/**
	 * Overridden to perform some additional operations.
	 *
	 */
	@Override
	protected IComponent initComponent(IComponentData componentData, String phase)
			throws PortalException, InitializationException {

		IComponent component = super.initComponent(componentData, phase);

		if (component instanceof ICache) {
			ICache cache = (ICache) component;
			m_thread.addCache(cache);

			/**
			 * Try lookup and setup configuration data in registry
			 * based on service configuration admin
			 */
			try {
				configureCacheFromRegisrty(cache.getName());
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		}
		return component;
	}

	@Override
	public IMetaContext getMetaContext() {
		if (mc == null) {
			mc = PortalSystem.getComponentProvider(IMetaManager.class).getDefaultContext();
		}
		return mc;
	}

	/**
	 * Get cached component collection created from registry.
	 */
	@Override
	protected Collection<?> getRegistryBasedComponentCollection() throws InitializationException, PortalException {
		// The registry collection is read once and reused for every cache configured afterwards;
		// later registry changes are not picked up.
		if (componentRegistryCollection == null) {
			componentRegistryCollection = super.getRegistryBasedComponentCollection();
		}
		return componentRegistryCollection;
	}

	/**
	 * Configure single cache named componentName loaded from registry.
	 *
	 * @param componentName Cache name for which to apply data from registry
	 */
	protected void configureCacheFromRegisrty(String componentName) throws Exception {
		Collection<?> componentCollection = getRegistryBasedComponentCollection();
		for (Object object : componentCollection) {
			IInitializableComponentData icd = InitComponentData.newInstance(object);
			IComponentData componentData = createComponentData(icd);
			if (componentData == null) {
				continue;
			}
			Map<String, Object> componentProps = componentData.getProperties();
			// Only entries whose "name" property equals the cache name are applied; a null name
			// matches nothing.
			if (componentName != null && componentName.equals(componentProps.get("name"))) {
				if (m_configAdmin == null) {
					// ConfigurationAdmin not available, we'll populate internal
					// config storage form data from Registry
					ICache cache = getCache(componentName);
					if (cache != null) {
						cache.setComponentData(componentData);
					}
				} else {
					// ConfigurationAdmin is available, we'll use it to store
					// config data.
					configureCache(componentName, componentProps);
				}
			}
		}
	}

	/**
	 * Apply properties from registry to instantiated cache. Uses
	 * ConfigurationAdmin; if the update fails, a PortalException is thrown.
	 *
	 * @param name
	 * @param properties
	 */
	@SuppressWarnings("unchecked")
	public void configureCache(String name, Map<String, Object> properties) throws PortalException {
		ICache cache = getCache(name);
		if (properties != null && cache != null) {
			try {
				// The configuration is keyed by the cache's class name, so all caches of the same
				// class share one configuration object.
				Configuration config = m_configAdmin.getConfiguration(cache.getClass().getName(), null);
				if (config != null) {
					Dictionary<String, Object> props = new Hashtable<String, Object>(properties);
					config.update(props);
				}
			} catch (IOException e) {
				throw new PortalException(e);
			}
		}
	}
}
