package com.talrero.portal.service.cache;

/**
 * This class is used to get the callbacks from the cache upon event being pushed or approved
 */
public interface ICacheObjectListener {
	/**
	 * The method will be call if a flush happened between flush caches. This
	 * method will allow the cache object to close any resources.
	 */
	public void evictCallback();

	/**
	 * This method will get called on a cache insertion to refresh underlying
	 * content. This will only happen if a cachePolicy with the CACHE_REFRESH
	 * type is trying to validate the cache entry.
	 */
	public void refreshCallback();
}
