package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICacheKey;

/**
 * Cache entries that are linked into a doubly linked list, so each entry
 * is meant to be used by a single cache only.
 */
public class CacheEntry extends BaseEntry {
	
    protected CacheEntry m_listPrevious = null;
    protected CacheEntry m_listNext = null;

	public CacheEntry(ICacheKey key, Object value) {
		// Starts out valid, with no expiration, no modification time and cache ID 0.
		super(value, 0, 0, key, true, 0);
	}
	
	public CacheEntry getNext() {
		return m_listNext;
	}
	public void setNext( CacheEntry entry ) {
		m_listNext = entry;
	}
    
	public CacheEntry getPrevious() {
		return m_listPrevious;
	}
	public void setPrevious( CacheEntry entry ) {
		m_listPrevious = entry;
	}
	
    
}
