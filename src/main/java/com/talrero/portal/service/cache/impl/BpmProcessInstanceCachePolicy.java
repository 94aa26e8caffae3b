/*
 * Applies a DefaultMemoryPolicy to the cache named BpmProcessInstanceCache, with settings from the
 * component properties: sizes 200 to 50000, size step 0.1, memory thresholds 0.7 up and 0.85 down,
 * schedule 10, enabled. The lifecycle methods only delegate to the superclass.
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

@Component(service = { ICachePolicy.class }, property = { "name:String=BpmProcessInstanceCachePolicy", "minSize:Integer=200", "maxSize:Integer=50000", "sizeStep:Double=0.1", "stepUpMemory:Double=0.7", "stepDownMemory:Double=0.85", "schedule:Integer=10", "policyEnabled:Boolean=true" }, immediate = true)
public class BpmProcessInstanceCachePolicy extends DefaultMemoryPolicy {
    private Logger logger = LoggerFactory.getLogger(getClass());

    // The target filter matches only a cache service whose name property is
    // BpmProcessInstanceCache; it is stored in the inherited m_cache field, which the policy works
    // on.
    @Reference(target = "(name=BpmProcessInstanceCache)")
    protected void bindCache(ICache cache) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound ICache");
        }
        m_cache = cache;
    }

    // Found as the unbind method by the Declarative Services naming rule for bindCache; it clears
    // m_cache so the policy no longer holds the departing cache.
    protected void unbindCache(ICache cache) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound ICache");
        }
        m_cache = null;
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
