package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Cache of DB objects. Keys are made from one or two <code>IThingID</code>s
 * and a string name.
 */
public interface IDBCache extends ICache
{
	/**
	 * Flags are bit values and may be OR-ed together; for example KEYA|KEYNAME = 5 matches on both
	 * the primary key and the name.
	 */
	public static final int INVAL_KEYA        = 1; // Check primary key (keyA)
	public static final int INVAL_KEYB        = 2; // Check secondary key (keyB)
	public static final int INVAL_KEYNAME     = 4; // Check key name
	/**
	 * PRIMARY and SECONDARY describe the role of the cache, not a key field to compare.
	 */
	public static final int INVAL_PRIMARY     = 8; // Cache is an object primary cache
	public static final int INVAL_SECONDARY  = 16; // Cache is an object secondary cache
	
	/**
	 * Deletes from the cache the keys identified by the given filter and the given flags.
	 * Each test included in the flags is combined with a logical 'and' during the check.
	 */
	public int invalidateByKey(ICacheKey key, int flags) throws CacheException;
	
	/**
	 * Purge all information in this cache, including non-persistent information.
	 */
	public void purgeCache();	
	
	/**
	 * Either thing may be null where the cache uses a single key; flags carries the INVAL_* bits.
	 */
	ICacheKey createKey(IThingID keyA, IThingID keyB, String keyName, int flags);
}
