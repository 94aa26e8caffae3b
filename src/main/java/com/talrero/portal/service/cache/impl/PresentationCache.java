/*
 * Dependent cache for presentations, registered as PresentationCache. It needs the cache manager,
 * which it passes to the base class as its component provider, and it marks itself with a fixed
 * cache type ID set in the constructor.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IDependentCache;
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
 * Dependent cache used for storing presentations.
 */
@Component(
	service = { ICache.class, IDependentCache.class }, 
	property = { 
	"name:String=PresentationCache",
	"maxSize:Integer=5000", 
	"isClustered:Boolean=true", 
	"ID:Integer=5" 
	}, 
	immediate = true
 )
public class PresentationCache extends DependentCache {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  
  // Copied into the inherited m_cacheTypeID by the constructor; it is separate from the
  // ID:Integer=5 component property.
  public final static int CACHE_TYPE_ID = 666;
  
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IEventContainerSupport");
    }
  }
  
  // Mandatory reference: the cache manager is handed to setComponentProvider, so the provider is
  // in place before activation.
  @Reference
  protected void bindCacheManager(ICacheManager cacheManager) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound ICacheManager");
    }
    setComponentProvider(cacheManager);
  }

  // Called on unbind through the naming convention; it clears the component provider.
  protected void unbindCacheManager(ICacheManager cacheManager) {
    if (logger.isTraceEnabled()) {
      logger.trace("Unbound ICacheManager");
    }
    setComponentProvider(null);
  }
  
  @Modified
  protected void modified(Map<String, Object> config) {
    super.modified(config);
  }

  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }
  
  // Setting m_cacheTypeID in the constructor puts it in place before any binding or activation
  // runs.
  public PresentationCache() {
    m_cacheTypeID = CACHE_TYPE_ID;
  }

}
