/*
 * Reads alias values from the "AliasCache" held by the cache manager. A String key containing a
 * slash is treated as a path: it is given a leading slash, wrapped in a URI and resolved through
 * the IURI overload. A String key without a slash becomes a cache key as it stands. For IURI keys,
 * IThingID instances get the thing-id form of cache key and all other URIs the general form.
 */
package com.talrero.portal.mech.alias.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.mech.alias.IRemoteAliasMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasCache;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.PathUtil;

public class RemoteAliasMechanics extends Mechanics implements IRemoteAliasMechanics {
	public IAliasValue lookupAlias(IMetaContext metaContext, String key) {
		// An empty key yields null without touching the cache.
		if (StringTools.isEmpty(key)) {
			return null;
		} else if (key.indexOf('/') != -1) {
			// Only the first character is checked, so "news/sports" becomes "/news/sports" while
			// "/news/sports" is used unchanged.
			if (key.charAt(0) != '/') {
				key = PathUtil.ensureStartingSlash(key);
			}
			return lookupAlias(metaContext, new URI(key));
		} else {
			// A bare name such as "home" goes straight to the cache as a string key.
			IAliasCache	aliasCache = getAliasCache(metaContext);
			ICacheKey	cacheKey = aliasCache.createKey(key);
			IAliasValue	av = (IAliasValue)aliasCache.getValue(cacheKey);
			
			return av;
		}
	}

	public IAliasValue lookupAlias(IMetaContext metaContext, IURI key) {
		IAliasCache aliasCache = getAliasCache(metaContext);
		ICacheKey	cacheKey = null;
		
		// Tested first so thing ids reach the IThingID-specific createKey overload instead of the
		// general IURI one.
		if (key instanceof IThingID) {
			cacheKey = aliasCache.createKey((IThingID)key);
		} else {
			cacheKey = aliasCache.createKey(key);
		}
		IAliasValue	av = (IAliasValue)aliasCache.getValue(cacheKey);
		
		return av;
	}
	
	protected IAliasCache getAliasCache(IMetaContext metaContext) {
		// The cache is fetched from the component provider on every lookup rather than held in a
		// field.
		ICacheManager cm = PortalSystem.getComponentProvider(ICacheManager.class);
		IAliasCache aliasCache = (IAliasCache)cm.getCache("AliasCache");
		
		return aliasCache;
	}
}
