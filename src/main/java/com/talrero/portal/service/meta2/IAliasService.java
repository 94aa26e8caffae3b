package com.talrero.portal.service.meta2;

import com.talrero.portal.service.cache.caches.IAliasCache;

public interface IAliasService extends IMetaComponent
{
	// If someone needs to 'cache' the full set of aliases they should
    // use this method and use the IAliasCache interface to do the retrieval.
    IAliasCache getAliasCache();
}
