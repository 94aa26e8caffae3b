/*
 * Publishes an ICachePolicy that sizes the cache registered as RoleCache, keeping it between 500
 * and 50000 entries on a schedule of 2. The thresholds reach the inherited DefaultMemoryPolicy
 * through the properties map, and each callback here defers to it.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICachePolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = ICachePolicy.class,
		immediate = true,
		property = {
			"name:String=RoleCachePolicy",
			"minSize:Integer=500",
			"maxSize:Integer=50000",
			"sizeStep:Double=0.1",
			"stepUpMemory:Double=0.7",
			"stepDownMemory:Double=0.85",
			"schedule:Integer=2",
			"policyEnabled:Boolean=true"
		}
)
public class RoleCachePolicy extends DefaultMemoryPolicy {

	private Logger logger = LoggerFactory.getLogger(getClass());

	// The filter matches the name property that RoleCache declares, so this policy waits until
	// that cache is registered.
	@Reference(
			target = "(name=RoleCache)"
	)
	protected void bindCache(ICache iCache) {
		if(logger.isTraceEnabled()) {
			logger.trace("Bound ICache");
		}
		m_cache = iCache;
	}

	protected void unbindCache(ICache iCache) {
		if(logger.isTraceEnabled()) {
			logger.trace("Unbound ICache");
		}
		m_cache = null;
	}

	// Because @Modified is declared, configuration updates are passed to the superclass in place,
	// and the runtime does not deactivate and reactivate the component on each change.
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
