/*
 * Gets the shared AliasCache from the cache manager when the service initialises, and fails if
 * that cache is not available. For a remote meta context it instead creates a separate cache named
 * "AliasCache" plus the datasource, using the shared cache's class, maximum size and properties.
 * The cache in use is then given the meta context.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasCache;
import com.talrero.portal.service.cache.impl.CacheComponentData;
import com.talrero.portal.service.meta2.IAliasService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliasService extends MetaComponent implements IAliasService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	IAliasCache aliasCache = null;

	public IAliasCache getAliasCache() {
		return aliasCache;
	}

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);

		ICacheManager cm = PortalSystem.getComponentProvider(ICacheManager.class);
		aliasCache = (IAliasCache)cm.getCache("AliasCache");
		if (aliasCache == null) {
            throw new InitializationException(Service.class, "POP.004.0013", null, 2);
		}

		// The component provider is cast to IMetaContext, and the remote check below depends on
		// this cast.
		setMetaContext((IMetaContext)getComponentProvider());
		if (mc.isRemote()) {
			CacheComponentData ccd = (CacheComponentData)aliasCache.getComponentData();
			if (ccd == null) {
	            throw new InitializationException(Service.class, "POP.004.0014", null, 1);
			}

			try {
				// is it better to create a new component data?
				Map<String, Object> map = ccd.getProperties();
				if (map != null) {
					map.put("name", "AliasCache" + mc.getDatasource());
				}
				aliasCache = (IAliasCache)cm.createCache(ccd.getComponentClassName(), "AliasCache" + mc.getDatasource(), ccd.getMaxSize(), true, phase, ccd.getProperties());
			} catch (PortalException e) {
				logger.error(e.getMessage(), e);
	            throw new InitializationException(Service.class, "POP.004.0014", null, 1);
			}
		}
		aliasCache.setMetaContext(mc);
	}
}
