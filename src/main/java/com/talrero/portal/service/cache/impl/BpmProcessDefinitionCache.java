/*
 * Registers a TransientCache as an immediate OSGi service named BpmProcessDefinitionCache, with a
 * maximum size of 500, clustering on and ID 14. Each lifecycle method only delegates to
 * TransientCache, so the Declarative Services annotations sit on this class.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends and implements <code>ICache</code> and <code>ITimedCache</code> and is associated with the "BpmProcessDefinitionCache" instance.
 */
@Component(service = { ICache.class, ITimedCache.class }, property = { "name:String=BpmProcessDefinitionCache", "maxSize:Integer=500", "isClustered:Boolean=true", "ID:Integer=14" }, immediate = true)
public class BpmProcessDefinitionCache extends TransientCache {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
    // A mandatory reference, so the cache does not activate until an event system is present; the
    // bound service is only noted at trace level and not kept.
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

	@Override
	@Modified
    protected void modified(final Map<String, Object> config) {
        super.modified(config);
    }

	@Override
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
        super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
}
