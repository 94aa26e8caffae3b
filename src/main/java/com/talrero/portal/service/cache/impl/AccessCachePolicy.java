/*
 * Registers an immediate policy component named AccessCachePolicy that applies the
 * DefaultMemoryPolicy logic it inherits to the cache service whose name property is AccessCache.
 * Its component properties supply the size, step, memory and schedule settings, and its activate,
 * modified and deactivate methods pass straight through to the superclass.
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

@Component( service=ICachePolicy.class, immediate=true, property= { "name:String=AccessCachePolicy",
		"minSize:Integer=500", "maxSize:Integer=1000000", "sizeStep:Double=0.1", "stepUpMemory:Double=0.7", 
		"stepDownMemory:Double=0.85", "schedule:Integer=2", "policyEnabled:Boolean=true" } )
public class AccessCachePolicy extends DefaultMemoryPolicy
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// Stores the bound cache in the inherited m_cache field; unbindCache sets that field back to
	// null, so inherited code must allow for having no cache once the service goes away.
	@Reference(target = "(name=AccessCache)")
    protected void bindCache(ICache cache) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Bound ICache");
    	}
    	m_cache = cache;
    }
    
    protected void unbindCache(ICache cache) {
    	if(logger.isTraceEnabled()) {
    		logger.trace("Bound ICache");
    	}
    	m_cache = null;
    }
    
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
