package com.talrero.portal.service.cache;

import com.talrero.portal.system.IComponent;

/**
 * A central cache object. The cache implementations are gathered by the cache manager, and the manager is used to access the caches.
 * <p>
 * The cache keys are implemented as ICacheKey objects. The value objects could be anything. However, all the values for a cache are in theory of one type.
 * <p>
 * A key object will get a link to its cache and will be stored in that cache only.
 * <p>
 * To cut down on interface bloat, cache specific parameters (like name) are handled as properties. If an implementation does not support (i.e. ignores) a property it does not break the contract
 * of the cache.
 * 
 */
public interface ICache extends IComponent
{
    // property names
    public static final String ISCLUSTERED = "isClustered";
    /**
     * Names of properties passed in createCache's properties map; an implementation may ignore any
     * of them without breaking the contract.
     */
    public static final String MAX_SIZE    = "maxSize";
    /**
     * Property name for the cache identifier; ICacheManager limits IDs to MAX_CACHE_ID.
     */
    public static final String ID          = "ID";

    /**
     * Stores an object into cache by key
     * 
     * @param aKey
     *            the object identifier of the cached object
     * @param aModified
     *            the modification time in UTC
     * @param aValue
     *            the cached object
     */
    public void put(ICacheKey aKey, long aModified, Object aValue);

    /**
     * Provides an interface object of the cache object referenced by key and extents. If this entry doesn't exist, null is returned.
     * 
     * @param aKey
     *            the object identifier of the cached object
     * @return cache interface object
     */
    public ICacheEntry getEntry(ICacheKey aKey);

    /**
     * Provides the value object of the cache object referenced by key and extents. If this entry doesn't exist, null is returned.
     * 
     * @param aKey
     *            the object identifier of the cached object
     * @return cached object
     */
    public Object getValue(ICacheKey aKey);

    /**
     * Provides the modification timestamp (UTC) of the cache object referenced by key and extents. This timestamp can be compared to any modification timestamp of real database data.
     * 
     * @param aKey
     *            the object identifier of the cached object
     * @return the modification timestamp
     */
    public long getModified(ICacheKey aKey);

    /**
     * Removes the cache object referenced by key and extents from cache. If this entry doesn't exist, nothing happens.
     * 
     * @param aKey
     *            the object identifier of the cached object
     */
    public void flush(ICacheKey aKey);

    /**
     * Forces a new fetch for a given value into the cache.
     * <p>
     * If <tt>aForce</tt> is set to true this will change and invalidation of the current cached value and increment the entry's DBVersion. Clients may then use getVersion to identify
     * modifications.
     * <p>
     * If <tt>aForce</tt> is set to false then the current value will only be replaced if the target value has been modified.
     * 
     * @param aKey
     *            the object identifier of the cached object
     * @param aForce
     *            indication on forcing the refresh
     */
    public void refresh(ICacheKey aKey, boolean aForce);

    /**
     * Marks an entry in the cache by the key as changed. By marking the entry all other clients will retrieve an
     * updated cache entry or set its DBVersion to zero.
     * 
     * @param aKey
     * 
     */
    public void update(ICacheKey aKey);

    /**
     * If this cached is clustered (i.e. has a federation setup upon initialisation.
     * 
     * @return if this cached is clustered
     */
    public boolean isClustered();

    /**
     * Get the logical name of the cache. The name can be anything. The cache manager uses this name and maps it to an id. This id is used for performance and memory shedding reasons. The name
     * can be redefined for some cache types. The Cache manager may be helpful.
     * 
     * @return the name of this cache
     */
    public String getName();

    /**
     * Returns the current size of the cache.
     * 
     * @return size of the cuurent object
     */
    public int getSize();

    /**
     * Returns the maximum number of entries permitted by the cache.
     * 
     * @return max number of entries permitted by the cache
     */
    public int getMaxSize();

    /**
     * Returns a human readable cache report of the given detail level. Used by UI
     * 
     * @param aDetailLevel
     *            the level for details
     * @param aIsHTML
     *            is this is in HTML format.
     * @return String
     */
    public String getReport(int aDetailLevel, boolean aIsHTML);

    /**
     * Creates a cache specific key object of the cache specific key object subtype. Cache implementations that don't support this entry will return a plain ICacheKey object.
     * 
     * @param aKeyA
     * @param aKeyB
     * @param aKeyName
     * @param aKeyC
     * @return ICacheKey object
     */
    public ICacheKey createKey(int aKeyA, int aKeyB, String aKeyName, int aKeyC);

    /**
     * Creates a cache specific key object with the primary key data added. This is a convenience method. Cache implementations that don't support this entry will return a plain
     * ICacheKey object.
     * 
     * @param aKey
     * @return ICacheKey object
     */
    public ICacheKey createKey(int aKey);

    /**
     * Creates a cache specific key object. This is a convenience method. Cache implementations that don't support this entry will return a plain ICacheKey object.
     * 
     * @return ICacheKey object
     */
    public ICacheKey createKey();

    /**
     * Flushes all caches in the system.
     * 
     * @param aClustered
     *            indicator that cache needs to be flushed across cluster.
     * @throws CacheException
     */
    public void flushAll(boolean aClustered) throws CacheException;

    /**
     * Flushes the named caches.
     * 
     * @param aCacheNames
     *            Array of cache names who's cache needs to be flushed
     * @param aClustered
     *            indicator that cache needs to be flushed across cluster.
     * @throws CacheException
     */
    public void flushAll(String[] aCacheNames, boolean aClustered) throws CacheException;

    /**
     * Returns the cache manager which is used to create this cache.
     * 
     * @return ICacheManager cache manager
     */
    public ICacheManager getCacheManager();

}
