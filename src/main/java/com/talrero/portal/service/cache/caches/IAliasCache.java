/*
 * Extends the DB cache contract with alias entries whose keys are built from a plain string id, an
 * IURI, an IThingID, or a string id paired with an IThingID. Single aliases are removed by key,
 * and every entry can be listed. Entries can also be searched in reverse by their IAliasValue. The
 * meta context is supplied through setMetaContext.
 */
package com.talrero.portal.service.cache.caches;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.Collection;

public interface IAliasCache extends IDBCache
{
	final String NAME = "AliasCache";
	
	public ICacheKey createKey(String id);
	
	public ICacheKey createKey(IURI uri);
	
	public ICacheKey createKey(IThingID thing_ID);
		
	public ICacheKey createKey(String id, IThingID thing_ID);
	
	public void removeAlias(ICacheKey cacheKey) throws CacheException;
	
	public Collection<ICacheEntry> lookupKeys();
	
	/**
	 * Reverse lookup that answers with alias keys, not cache entries as lookupKeys does.
	 */
	public Collection<IAliasKey> lookupKeysForValue(IAliasValue value);
	
	public void setMetaContext(IMetaContext context);
	
	public void reload();
}
