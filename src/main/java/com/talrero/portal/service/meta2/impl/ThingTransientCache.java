/*
 * Publishes an OSGi transient cache named "Thing Cache", with a maximum size and clustering turned
 * on, that the thing service binds by name. Activation looks up the cache manager from
 * PortalSystem, registers it as the component provider, and initialises the cache in the
 * "services" phase; deactivation shuts it down. The report adds to the base report a count of
 * cached keys per xtype name, largest first.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.cache.impl.TransientCache;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = {ICache.class, ITimedCache.class},
		property = {
				"name:String=Thing Cache",
				"ID:String=1",
				"maxSize:Integer=250000",
				"isClustered:Boolean=true",
		},
		immediate = true
)
public class ThingTransientCache extends TransientCache {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// The bound service is not stored; the mandatory reference only makes activation wait for an
	// event system.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
	}

	@Reference
	protected void bindCacheManager(ICacheManager cacheManager) {
		if (logger.isTraceEnabled()) logger.trace("Bound ICacheManager");
	}

	@Modified
	protected void modified(Map<String, Object> config) {
		super.modified(config);
	}

	@Activate
	protected void activate(Map<String, Object> config) 
			throws InitializationException {
		if (logger.isInfoEnabled()) logger.info("Activating service");
		// The manager comes from PortalSystem rather than from the bound reference, and it is set
		// as the provider before init runs.
		ICacheManager cacheMgr = PortalSystem.getComponentProvider(ICacheManager.class);
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, cacheMgr);
		setComponentProvider(cacheMgr);
		init(data, "services");
	}

	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) logger.info("Deactivating service");
		shutdown();
	}

	public String getReport(int detailLevel, boolean sendToLog) {
		StringBuffer report = new StringBuffer(1000);
		report.append(super.getReport(detailLevel, sendToLog));
		// get cache stat by type
		Map<String, Integer> cacheInfo = new HashMap<String, Integer> ();

		// The read lock is held for the whole scan of m_entryMap, including sorting and output, so
		// writers cannot change the map meanwhile.
		readLock.lock();
		try {
			for (Iterator<ICacheKey> iter = m_entryMap.keySet ().iterator (); iter.hasNext ();) {
				ICacheKey key = iter.next ();
				// Only keys that are thing IDs are counted, grouped by the xtype name from each
				// key's own meta context; other key types are skipped.
				if (key instanceof IThingID) {
					IThingID thingID = (IThingID) key;
					String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
					Integer i = cacheInfo.get(xtypeName);
					if (i == null)
						i = 0;
					i = i + 1;
					cacheInfo.put(xtypeName, i);
				}
			}
			Iterator<Map.Entry<String,Integer>> it  = cacheInfo.entrySet().iterator();
			ArrayList<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>();
			while (it.hasNext()) {
				Map.Entry<String, Integer> e = it.next();
				l.add(e);
			}
			// Sorts by count from high to low: folder 3 and topic 7 give topic first.
			Collections.sort(l, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					Map.Entry<String, Integer> e1 = (Map.Entry<String, Integer>) o1;
					Map.Entry<String, Integer> e2 = (Map.Entry<String, Integer>) o2;
					return (e2.getValue() - e1.getValue());
				}
			});

			for (Map.Entry<String, Integer> e: l) {
				// Each line has the form "name: count".
				report.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
			}
		} finally {
			readLock.unlock();
		}
		return report.toString();
	}
}
