/*
 * Gets the cache manager from the component provider and fetches the class cache by name. It then
 * invalidates all entries stored under the "wm_ntlm" class loader name, which is the same name
 * space ClassManager reads its group names from.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IClassCache;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes every cached class of the "wm_ntlm" context at initialisation.
 */
public class RemoveCoreClassesFromDB implements IInitializable
{
    private Logger logger=LoggerFactory.getLogger(this.getClass());

    /**
     * Matches ClassManager.CLASS_CACHE_NAME, so the entries removed are the ones the class manager
     * loads from.
     */
    private static final String CLASS_CACHE_NAME = "ClassCache";

    public void init(IComponentData data, String phase) throws InitializationException
    {
        logger.info("Cleaning core classes from DB");

        try
        {
            ICacheManager cacheService = PortalSystem.getComponentProvider(ICacheManager.class);
            IClassCache classCache = (IClassCache) cacheService.getCache(RemoveCoreClassesFromDB.CLASS_CACHE_NAME);

            // Removed classes are no longer listed for this group, so later group builds from the
            // cache will not include them.
            classCache.invalidateByClassLoader("wm_ntlm");
        }
        catch (CacheException e)
        {
            // Cache failures abort initialisation; nothing else is removed.
            throw new InitializationException(e);
        }
    }

    /**
     * Nothing is held after init, so there is nothing to release.
     */
    public void shutdown()
    {
    }
}
