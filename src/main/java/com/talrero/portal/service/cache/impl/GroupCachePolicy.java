/*
 * Memory policy component for the cache registered under the name GroupCache; its sizing and
 * scheduling values come from the annotation properties handed to DefaultMemoryPolicy through
 * activate and modified.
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
 * Group cache policy impl.
 */
@Component(
	service = ICachePolicy.class, 
	property = { 
	"name:String=GroupCachePolicy",
	"minSize:Integer=500", 
	"maxSize:Integer=50000", 
	"sizeStep:Double=0.1", 
	"stepUpMemory:Double=0.7",
	"stepDownMemory:Double=0.85", 
	"schedule:Integer=2", 
	"policyEnabled:Boolean=true" 
	}, 
	immediate = true
 )
public class GroupCachePolicy extends DefaultMemoryPolicy {

  private Logger logger = LoggerFactory.getLogger(this.getClass());
  
  // The target filter binds only the ICache whose name property is GroupCache, storing it in the
  // inherited m_cache field.
  @Reference(target="(name=GroupCache)")
  protected void bindCache(ICache cache) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound ICache");
    }
    m_cache = cache;
  }

  // Declarative Services finds this method through the bindCache naming convention and calls it
  // when the cache goes away; m_cache is null afterwards.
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
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }
  
}
