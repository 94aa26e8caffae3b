package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A cache whose entries can be time stamped based on the thing list
 * they depend. Marking an entry as modified will set the time for its
 * thing list and all its direct or indirect children.
 * Caches that implement this interface have to decide to removed a
 * modified entry or only mark all things in the entry and remove is 
 * later on demand. Getting an entry by key will return the time stamp of 
 * the entry thing list - the highest time stamp among those of all things. 
 */
public interface ITimedCache extends ICache, ICacheEvent.IListener
{
	/**
	 * Keys come either from a thing or from an SQL string, so query results can be timestamped the
	 * same way as things.
	 */
	public ICacheKey createKey(IThingID thing_ID);
	public ICacheKey createKey(String sql);
	// Other service dependent keys.
}
