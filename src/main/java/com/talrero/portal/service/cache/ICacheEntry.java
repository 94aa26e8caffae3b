package com.talrero.portal.service.cache;

/**
 * A thin representation of cache details.
 * <p>
 * To limit the proliferation of cache units in the system, a cache entry is used to store a value object accompanied by specific cache data.
 * <p>
 * Besides the value object, a cache implementation must not have other cache data.
 */
public interface ICacheEntry {
    /**
     * Returns the key associated with this stored value.
     * 
     * @return key
     */
    public ICacheKey getKey();

    /**
     * Returns the value object which is stored with this entry.
     * 
     * @return value object
     */
    public Object getValue();

    /**
     * Set value object to this entry.
     * 
     * @param aValue
     *            the value to set
     */
    public void setValue(Object aValue);

    /**
     * Returns the last time this entry was modified. Either by a connected SQL table or by an in memory data change (database cache)
     * 
     * @return the time when modified
     */
    public long getModified();

    /**
     * Sets the last time this entry was modified. Either by a connected SQL table or by an in memory data change (database cache)
     * 
     * @param aModified
     *            the time modified
     */
    public void setModified(long aModified);

    /**
     * Returns the expiration data of the entry. A cache may release an entry if currenttime is greater than aExpiration. Also, the entry will be reloaded if aExpiration is reached.
     * 
     * @return the time of the expiration of the entry in milliseconds UTC milliseconds. Reload will happen if currenttime>this,
     */
    public long getExpiration();

    /**
     * Sets the expiration data of the entry. See getExpiration() for details.
     * 
     * @param aExpiration
     *            the sate to set
     */
    public void setExpiration(long aExpiration);

    /**
     * Returning invalid value will cause the entry to be recreated from the database (RE-creating this entry). If valid it is simply returned.
     * 
     * @return validity
     */
    public boolean getIsValid();

    /**
     * Used to flush out entries
     * 
     * @param aValid
     *            validity of the entry
     */
    public void setIsValid(boolean aValid);

    /**
     * Convenience method to determine whether an entry's expiration is past.
     * 
     * @param aCompareTime
     * @return boolean indicating that the current time is more than the entry expiration
     */
    public boolean isExpired(long aCompareTime);

    /**
     * Returns the identifier of the cache which this entry belongs to.
     * 
     * @return the identifier of the cache
     */
    public int getCacheId();

    /**
     * Sets the identifier of the cache which this entry belongs to.
     * 
     * @param aCacheId
     *            the identifier of the cache to be set.
     * 
     */
    public void setCacheId(int aCacheId);
}
