package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/**
 * Dependent cache specifies relationships between the cached entries and the dependencies
 * (things) that caused them. Cached entries can be invalidated either by the keys used to
 * create them or by the dependencies.
 * <p/>
 * Example: we may want to cache certain property values based on a property name (first key)
 * and the ID of the node that contains the property values (second key). On top of that we 
 * can also use the node ID as a dependency. Whenever that appears in a transaction we can
 * be sure to remove the corresponding values from the cache. This way the same cache can
 * be used by operations that need to remove cached values by the node ID (via the second
 * key) and by operations that do not know the node ID, but know the node and some property
 * effects (via the dependency). 
 */
public interface IDependentCache extends IDBCache
{
	/**
	 * Replaces the entry's whole dependency list, unlike addDependencies, which adds to it.
	 */
	public void setAllDependencies(ICacheEntry entry, IThingIDList dependencies) throws CacheException;

	public void clearDependencies(ICacheEntry entry) throws CacheException;
	
	public void addDependencies(ICacheEntry entry, IThingIDList dependencies) throws CacheException;
	
	public void removeDependencies(ICacheEntry entry, IThingIDList dependencies) throws CacheException;
	
	/**
	 * Removes every entry that depends on the given thing, whatever its keys.
	 */
	public void invalidateByDep(IThingID dependency) throws CacheException;
	
	/**
	 * Removes only entries that depend on the thing and also match the key filter under the
	 * INVAL_* flags, so this is narrower than invalidateByDep.
	 */
	public int invalidateByDepKey(IThingID dependency, ICacheKey key, int flags) throws CacheException;
}
