/*
 * Extends the directory cache so that a principal's invalidation is skipped when its URI was
 * recently marked in a small LRU cache, and lets query-cache entries be dropped by key.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirCache;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.LruCache;

import java.util.Iterator;
import java.util.List;

public class DbDirCache extends DirCache {

	private static final int TIMEOUT = 10000;
	private LruCache cache;
	
	public DbDirCache(DirService service) {
		super(service);
		cache = new LruCache(100, TIMEOUT);
	}

	public void invalidatePrincipal(IDirPrincipal dirPrincipal)
			throws PortalException {
		if (shouldInvalidatePrincipal(dirPrincipal)) {
			super.invalidatePrincipal(dirPrincipal);
		}
	}

	/**
	 * Null or blank keys are skipped and the rest are removed untrimmed, so ["q1", " ", null]
	 * removes only q1; a null list or a disabled query cache does nothing.
	 */
	protected void deleteCachedQueries(List<String> fromCache) {
		if (isQueryCacheEnabled() && fromCache!=null) {
			String each = null;
			for (Iterator<String> i=fromCache.iterator(); i.hasNext();) {
				each = i.next();
				if (each!=null && !"".equals(each.trim())) {
					m_queryCache.remove(each);
				}
			}
		}
	}
	
	private boolean hasCachedEntry(IURI principalURI) throws PortalException {
		return cache.containsKey(principalURI);
	}

	/**
	 * Alternates per URI: an unmarked URI is marked and invalidated, while a marked one is
	 * unmarked and skipped. With caching disabled the mark stays, so later calls keep skipping
	 * while the LRU cache still holds it.
	 */
	protected boolean shouldInvalidatePrincipal(IDirPrincipal dirPrincipal) throws PortalException {
		
		boolean result = true;
		
		IURI principalURI = dirPrincipal.getURI();
		
		if (hasCachedEntry(principalURI)==true) {
			if (isCacheEnabled()) {
				cache.remove(principalURI);
			}
			result = false;
		} else {
			cache.put(principalURI, principalURI);			
		}
		return (result);
	}
	
}
