/*
 * Memory policy for InvalidLoginsCache whose minSize and maxSize, 1 and 200, sit within the
 * cache's own maxSize of 200; its schedule is 30 against GroupCachePolicy's 2.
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
 * Invalid logins cache policy impl.
 */
@Component(
	service = ICachePolicy.class, 
	property = { 
	"name:String=InvalidLoginsCachePolicy",
	"minSize:Integer=1", 
	"maxSize:Integer=200", 
	"sizeStep:Double=0.1", 
	"stepUpMemory:Double=0.7",
	"stepDownMemory:Double=0.85", 
	"schedule:Integer=30", 
	"policyEnabled:Boolean=true" 
	}, 
	immediate = true
 )
public class InvalidLoginsCachePolicy extends DefaultMemoryPolicy {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  
  // Binds only the cache whose name property equals InvalidLoginsCache, so this policy cannot
  // attach to another ICache.
  @Reference(target="(name=InvalidLoginsCache)")
  protected void bindCache(ICache cache) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound ICache");
    }
    m_cache = cache;
  }

  // Declarative Services calls this through the bindCache/unbindCache naming pair when the cache
  // leaves; clearing m_cache drops the reference to it.
  protected void unbindCache(ICache cache) {
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound ICache");
    }
    m_cache = null;
  }
  
  @Modified
  protected void modified(Map<String, Object> config) {
    super.modified(config);
  }

  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    // Hands the annotation properties on to DefaultMemoryPolicy unchanged.
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }
  
}
