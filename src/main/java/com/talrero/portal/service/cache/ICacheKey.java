package com.talrero.portal.service.cache;

import java.io.Serializable;

/**
 * A cache specific cache key object
 * <p>
 * Cache control is limited to this unit of information. using two ints and a string, a cache entry can be uniquely identified.
 * <p>
 * If entry size distribution is important to a cache, the secondary key entry is reserved for entry size sensing. The primary reason for this is to facilitate quick identification of pages,
 * templates, data objects, etc.
 */
public interface ICacheKey extends Serializable, Cloneable {
    /**
     * Creates and Sets the first key of the key pair.
     * 
     * @param aKey
     *            the key to set
     * @throws CacheException
     */
    public void setKeyA(int aKey) throws CacheException;

    /**
     * Creates and /sets the second key of the key pair.
     * 
     * @param aKey
     *            the key to set
     * @throws CacheException
     */
    public void setKeyB(int aKey) throws CacheException;

    /**
     * Creates and sets the third key of the key collection in the order.
     * 
     * @param aKeyName
     *            the key to set
     * @throws CacheException
     */
    public void setKeyName(String aKeyName) throws CacheException;

    /**
     * Sets the secondary key of a key pair Used by cache implementations and not into the identity of the entry.
     * 
     * @param aKey
     */
    public void setSecondKey(int aKey);

    /**
     * Sets the primary key of a key pair Used by cache implementations and not into the identity of the entry.
     * 
     * @param aKey
     */
    public void setPrimaryKey(int aKey);

    /**
     * Returns the first key of the key pair.
     * 
     * @return first key of a pair
     */
    public int getKeyA();

    /**
     * Returns the second key of the key pair.
     * 
     * @return second key of a pair
     */
    public int getKeyB();

    /**
     * Returns the third key of the key pair in the order.
     * 
     * @return third key
     */
    public String getKeyName();

    /**
     * Returns the secondary key of a key pair used by cache implementations.
     * 
     * @return second key of a pair used by cache implementations
     */
    public int getSecondKey();

    /**
     * Returns the primary key of a key pair used by cache implementations.
     * 
     * @return first key of a pair used by cache implementation
     */
    public int getPrimaryKey();

    /**
     * Copies all data values of this key to a new key instance.
     * 
     * @return cache key object
     */
    public ICacheKey copy();
}
