/*
 * Reuses the alias mechanics for topic spaces. Lookup, create and remove delegate to the inherited
 * alias methods. Both cache-key factories are overridden to stamp secondary key 21 on each key,
 * which separates topic-space entries from other entries that share a primary key. Registration of
 * a URI resolver is suppressed.
 */
package com.talrero.portal.mech.alias.impl;

import com.talrero.portal.mech.alias.ITopicSpaceMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.IURI;

public class TopicSpaceMechanics extends AliasMechanics implements ITopicSpaceMechanics {
	protected static final String TOPIC_SPACE_NAME = "TopicSpaceCache";
	protected static final int SECONDARY_KEY = 21;
	
	public IAliasValue lookupTopicSpace(IURI key) {
		return lookupAlias(key);
	}
	
	public void createTopicSpace(IURI key, IURI value, boolean isSystem) {
		createAlias(key, value, isSystem);
	}

	public void removeTopicSpace(IURI key) {
		removeAlias(key);
	}

	/**
	 * Keeps the parent's key and only sets the secondary key, so the primary key is built exactly
	 * as for aliases.
	 */
	protected ICacheKey createCacheKey(String key) {
		ICacheKey	cacheKey = super.createCacheKey(key);
				
		cacheKey.setSecondKey(SECONDARY_KEY);
		
		return cacheKey;
	}
	
	protected ICacheKey createCacheKey(IURI key) {
		ICacheKey	cacheKey = super.createCacheKey(key);
	
		cacheKey.setSecondKey(SECONDARY_KEY);
		
		return cacheKey;
	}
	
	protected void registerURIResolver() {
		// Don't register any URI resolver for topic space
	}
}
