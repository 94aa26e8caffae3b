package com.talrero.portal.mech.alias;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IURI;

/**
 * Interface used to provide remote alias lookup methods.
 */
public interface IRemoteAliasMechanics extends IMechanics
{
	/** Look up a URI by an alias key, using a provided meta context instead of the session's. */
	IAliasValue lookupAlias( IMetaContext context, String key );

	/** Look up a URI by an alias URI, using a provided meta context instead of the session's. */
	IAliasValue lookupAlias( IMetaContext context, IURI key );
}
