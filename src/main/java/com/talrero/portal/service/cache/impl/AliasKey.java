/*
 * Cache key for aliases whose name matches without regard to case. The initialize overloads set
 * the name from a string, a URI or a thing ID, and one of them also stores a user's database ID in
 * key B. equals and the name hash both ignore case, so keys that differ only in letter case find
 * the same entry.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliasKey extends BaseKey implements IAliasKey, Cloneable
{
    public AliasKey()
    {
        this.setSecondKey(0);
    }
    
    public AliasKey(int keyA, int keyB, String keyName)
    {
        super(keyA, keyB, keyName, 0);
    }
      
    public void initialize(String key) throws CacheException
    {
        this.setKeyName(key);
    }
    
    public void initialize(IURI uri) throws CacheException
    {
        this.setKeyName(uri.toString());
    }
    
    public void initialize(IThingID thingID) throws CacheException
    {
        this.setKeyName(thingID.toString());
    }
    
    public void initialize(String key, IThingID userID) throws CacheException
    {
        this.setKeyName(key);
        this.setKeyB(userID.getDbID());
    }
    
    /**
     * Two keys are equal only when the other is an AliasKey, this key's name is non-null, the
     * primary, second, A and B values all match, and the names match ignoring case, so Home equals
     * HOME.
     */
    @Override
    public boolean equals(Object o) {
        
        if ( o == null || !(o instanceof AliasKey) ) {
            return false;
        }
        
        if ( m_keyName == null) {
            Logger logger = LoggerFactory.getLogger(this.getClass());
            logger.warn("Cache Inval thread has a null m_key for AliasValue");
            return false;
        }

        BaseKey key = (BaseKey) o;

        boolean f1 = (m_primaryKey == key.m_primaryKey);
        boolean f2 = (m_secondKey == key.m_secondKey);
        boolean f3 = (m_keyA == key.m_keyA);
        boolean f4 = (m_keyB == key.m_keyB);
        boolean f5 = (m_keyName == null) ? (key.m_keyName==null) : m_keyName.equalsIgnoreCase(key.m_keyName);

        return (f1 && f2 && f3 && f4 && f5);
    }
    
    /**
     * Lower-cases the name so that keys equal under equalsIgnoreCase hash alike; the name must not
     * be null here.
     */
    @Override
    protected int getKeyNameHashCode() {
        return m_keyName.toLowerCase().hashCode();
    }

    private static final long serialVersionUID = -6162268420413716578L;
    
    public static final int SECOND_KEY = 0;
}
