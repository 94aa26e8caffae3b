package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Caches a value per thing and name.
 */
@Deprecated
public interface IThingCache extends ICache
{
	/**
	 * Only the thing and flags form the key; there is no name argument.
	 */
	@Deprecated
	public ICacheKey createKey(IThingID IThingID, int flags);
}
