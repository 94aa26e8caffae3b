/*
 * Registers an OSGi policy component whose default properties set size bounds, a step fraction,
 * two memory thresholds, a schedule and an enable flag. It binds the one cache service whose name
 * is ThingRelationCache and stores it in the inherited m_cache field for the superclass to use.
 * Activation, modification and deactivation pass straight to DefaultMemoryPolicy.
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

/**
 * Extends the {@link DefaultMemoryPolicy} to utilize a per cache instance memory policy
 * determination to be calculated based upon a single targeted cache instance. 
 *  
 */
@Component(service = ICachePolicy.class, 
           property = {
            "name:String=ThingRelationCachePolicy", 
            "minSize:Integer=1000",
            "maxSize:Integer=1000000",
            "sizeStep:Double=0.1",
            "stepUpMemory:Double=0.7",
            "stepDownMemory:Double=0.85",
            "schedule:Integer=30",
            "policyEnabled:Boolean=true"
           },           
           immediate=true)
public class ThingRelationCachePolicy extends DefaultMemoryPolicy
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    // The target filter means only a cache registered with name=ThingRelationCache is injected,
    // never some other ICache.
    @Reference(target = "(name=ThingRelationCache)")
    protected void bindCache(ICache cache)
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound ICache");
        }
         m_cache = cache;
    }

    protected void unbindCache(ICache cache)
    {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound ICache");
        }
        // Clearing the field means the policy keeps no reference to a cache service that has gone
        // away.
        m_cache = null;
    }
    
	// Runtime property changes reach the superclass through this override.
	@Override
	@Modified
	protected void modified(Map<String, Object> config) {
		super.modified(config);
	}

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

}
