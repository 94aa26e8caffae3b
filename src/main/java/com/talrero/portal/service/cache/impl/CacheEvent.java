package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICacheEvent;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.rtl.event.Event;

/**
 * Tells the other cluster nodes about an operation on a named cache; the raising cache fills the
 * fields before calling raise. The operation is one of the ICacheEvent constants; the key is set
 * for FLUSH and PUT, the size for RESIZE.
 */
public class CacheEvent extends Event implements ICacheEvent
{
	private static final long serialVersionUID = 4391786239528419072L;

	public String cacheName;
	public ICacheKey cacheKey;
	/**
	 * Stays UNKNOWN until the raising cache sets it.
	 */
	public int operation = UNKNOWN;
	public int size;

	public CacheEvent()
	{
	}

	public ICacheKey getCacheKey()
	{
		return cacheKey;
	}

	public String getCacheName()
	{
		return cacheName;
	}

	public int getSize()
	{
		return size;
	}

	public int getOperation()
	{
		return operation;
	}

	public String toString()
	{
		// The key appears only when set, and the size only for RESIZE, the one operation that
		// carries it.
		return getClass().getName() + "[cache=" + cacheName + ", operation=" + operation
			+ (cacheKey != null ? ", key=" + cacheKey : "") + (operation == RESIZE ? ", size=" + size : "") + "]";
	}
}
