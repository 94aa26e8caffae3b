package com.talrero.portal.service.cache;

/**
 * This interface to the cache is used by the cache memory
 * management system.
 */
public interface ICacheSizeControl {
	/**
	 * Resize the maximum cache size
	 * 
	 * @param aSize in entries
	 */
	public void setMaxSize(int aSize);


        /**
         * Resize the maximum local cache size
         *
         * @param aSize in entries
         */
        public void setMaxSizeLocalCache(int aSize);

}
