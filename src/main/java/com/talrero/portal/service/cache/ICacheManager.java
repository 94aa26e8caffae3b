package com.talrero.portal.service.cache;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

/**
 * The manager for cache implementations, their basic configuration and clustering
 */
public interface ICacheManager extends IComponentProvider
{

    /**
     * Upper bound for numeric cache IDs that getCache(int) resolves.
     */
    public static final int MAX_CACHE_ID = 50;

    /**
     * Returns a registered instance of ICache matching the passed cache name. This is only useful if you are using named caches and you know their names at time of code compilation. Otherwise
     * it should be used for debugging only.
     * 
     * @param aName
     *            the name of the cache
     * @return cache instance
     */
    public ICache getCache(String aName);   
    /**
     * Gets the cache based on the id. As caches are typically retrieved on instance basis this will be the most used method.
     * 
     * @param aID
     *            the cache id
     * @return cache instance
     */
    public ICache getCache(int aID);

    /**
     * Returns an instance of ICache implementation using the specified cache implementation class.
     * 
     * @param aName
     *            the name of the cache
     * @param aClassName
     *            the name of the cache class.
     * @param aMaxSize
     *            the size of the cache, if any
     * @param aClustered
     *            indicator that this cache should be clustered.
     * @param aObjectListenerClassName
     *            the name of the object listener class.
     * @param properties
     *            additional cache properties
     * @return the created cache
     */
    public ICache createCache(String aName, String aClassName, int aMaxSize, boolean aClustered, String aObjectListenerClassName, Map<String, Object> properties)
            throws PortalException, InitializationException;

    /**
     * Removes a cache from the system. This call should be used with care
     * 
     * @param aName
     * @throws PortalException
     */
    public void removeCache(String aName) throws PortalException;

    /**
     * Removes all cache entries across caches, remote JVMs.
     * 
     * @param aKey
     *            the cache key object
     * @throws RuntimeException
     *             on fail.
     */
    public void flushAllCaches(ICacheKey aKey);

    /**
     * Stops the cache management thread
     */
    public void stopThread();

    /**
     * Returns the IMetaContext for the cache manager
     * 
     * @return IMetaContext
     */
    public IMetaContext getMetaContext();

    /**
     * This method will do implementation specific configuration to the cache. The default implementation does nothing.
     * @param cacheName name of the cache that needs to be configured.
     * @param configProperties properties that need to modify in the cache.
     * @throws PortalException
     */
    default void configureCache(String cacheName, Map<String, Object> configProperties) throws PortalException
    {
    }
}
