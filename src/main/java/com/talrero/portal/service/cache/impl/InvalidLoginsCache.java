/*
 * Clustered transient cache registered as InvalidLoginsCache with a maximum size of 200; its
 * behaviour comes from TransientCache, and the lifecycle methods only pass the component
 * configuration on.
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
 * Invalid logins transient cache impl.
 */
@Component(
	service = { ICache.class, ITimedCache.class }, 
	property = { 
	"name:String=InvalidLoginsCache",
	"maxSize:Integer=200", 
	"isClustered:Boolean=true", 
	"ID:Integer=17" 
	}, 
	immediate = true
 )
public class InvalidLoginsCache extends TransientCache {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  
  // Only traces; the reference exists so the component is not activated until an
  // IEventContainerSupport service is available.
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IEventContainerSupport");
    }
  }
  
  @Modified
  protected void modified(Map<String, Object> config) {
    super.modified(config);
  }

  // The config map holds the annotation properties, such as maxSize 200 and ID 17, plus any
  // Configuration Admin overrides.
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }
  
}
