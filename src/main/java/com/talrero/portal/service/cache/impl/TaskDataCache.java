/*
 * Registers a transient cache named TaskDataCache under both ICache and ITimedCache, with
 * clustering on, a maximum of 10000 entries and ID 12. TaskDataCachePolicy binds to it by that
 * name. Storage and expiry come from TransientCache, and each lifecycle callback defers to it.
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

@Component(
		service = {
				ICache.class,
				ITimedCache.class
		},
		immediate = true,
		property = {
			"name:String=TaskDataCache",
			"maxSize:Integer=10000",
			"isClustered:Boolean=true",
			"ID:Integer=12"
		}
)
public class TaskDataCache extends TransientCache {

	private Logger logger = LoggerFactory.getLogger(getClass());

	// The method keeps no reference to the service. Its only effect is that activation waits until
	// an IEventContainerSupport service is available.
	@Reference
	protected void bindEventSystem(IEventContainerSupport iEventContainerSystem) {
		if(logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	@Modified
	protected void modified(Map<String, Object> properties) {
		super.modified(properties);
	}

	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

}
