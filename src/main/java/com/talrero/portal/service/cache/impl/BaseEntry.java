/*
 * Holds one cached value together with its key, its expiration and modification times, a validity
 * flag and the numeric id of its cache, all as plain mutable fields set through the constructors
 * or setters.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;

public class BaseEntry implements ICacheEntry {
    
    protected long m_expiration;
    protected long m_modified;
    // cached object
    protected Object m_value;
    protected ICacheKey m_key;
    protected boolean m_isValid;
    protected int m_cacheID;
    
    public BaseEntry() {
    }
    
    public BaseEntry(ICacheKey key) {
        m_key = key;
    }
    
    /**
     * Fills every field at once, whereas the other constructors leave the times at zero, the entry
     * invalid and the cache id at zero.
     */
    public BaseEntry(Object value, long expiration, long modified, ICacheKey key, boolean isValid, int cacheID ) {
        m_expiration = expiration;
        m_value = value;
        m_modified = modified;
        m_key = key;
        m_isValid = isValid;
        m_cacheID = cacheID;
    }

    public Object getValue() {
        return m_value;
    }
    public void setValue(Object value) {
        m_value = value;
    }
    public long getExpiration() {
        return m_expiration;
    }
    public void setExpiration(long expiration) {
        m_expiration = expiration;
    }
    /**
     * Subtracting and testing the sign gives strict expiry: with expiration 1000 the entry is
     * still live at time 1000 and expired at 1001.
     */
    public boolean isExpired(long timeMillis) {
		// a negative difference means that we're already expired.
    	return isExpirable() && m_expiration - timeMillis < 0;
    }

    /**
     * Zero or a negative expiration means the entry never expires, so isExpired is then always
     * false.
     */
    protected boolean isExpirable() {
    	return m_expiration > 0;
    }
    
    public ICacheKey getKey() {
        return m_key;
    }
    
    public long getModified() {
        return m_modified;
    }

    public boolean getIsValid() {
    	return m_isValid;
    }

    public void setIsValid(boolean isValid) {
    	m_isValid = isValid;
    }

    public int getCacheId(){
    	return m_cacheID;
    }

    public void setModified(long modifiedDate){
    	m_modified = modifiedDate;
    }


    public void setCacheId(int cacheID){
    	m_cacheID = cacheID;
    }

    
    
}
