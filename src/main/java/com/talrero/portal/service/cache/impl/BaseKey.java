/*
 * Identifies a cache entry either by one primary int or by keyA, keyB, a name and a second key,
 * from which the primary int is derived and then used as the hash code. Instances can be pooled:
 * release empties the key for reuse and setKeys refills it. Equality compares every part, so two
 * keys whose derived primary ints collide still stay distinct.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.CacheException;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

public class BaseKey implements ICacheKey, IPooledObject<ICacheKey>{
	private static final long serialVersionUID = -2491715910572357211L;

	protected int m_primaryKey;
    protected int m_secondKey;
    protected int m_keyA;
    protected int m_keyB;
    protected String m_keyName;

    /**
     * When true, the primary int was given directly and is never recomputed, and setKeyA, setKeyB
     * and setKeyName refuse any change.
     */
    protected boolean m_primaryOnly = false;
    protected transient IObjectPool<ICacheKey> pool = null;
    
    /**
     * Constructor to support pooling.
     */
    public BaseKey() {}
    
    public BaseKey(int primaryKey) {
        m_primaryOnly = true;
        m_primaryKey = primaryKey;
    }
    
    public BaseKey(int keyA, int keyB, String keyName, int secondKey) {
		setKeys(keyA,keyB,keyName,secondKey);
    }
    
    public void setKeys(int keyA, int keyB, String keyName, int secondKey) {
		this.m_keyA = keyA;
		this.m_keyB = keyB;
		this.m_keyName = keyName;
		this.m_secondKey = secondKey;
		generatePrimary();
    }
    
    /**
     * Throws for primary-only keys; otherwise recomputes the primary int, so the hash code moves
     * with keyA.
     */
    public void setKeyA(int keyA) throws CacheException {
    	if (m_primaryOnly)
    		throw new CacheException(Service.class, "POP.004.0067");
		this.m_keyA = keyA;
		generatePrimary();
    }
    
    public void setKeyB(int keyB) throws CacheException {
    	if (m_primaryOnly)
    		throw new CacheException(Service.class, "POP.004.0067");
		this.m_keyB = keyB;
		generatePrimary();
    }
    
    public void setKeyName(String keyName) throws CacheException {
    	if (m_primaryOnly)
    		throw new CacheException(Service.class, "POP.004.0067");
		this.m_keyName = keyName;
		generatePrimary();
    }
    
    /**
     * The second key takes no part in the primary int or the hash code, only in equals.
     */
    public void setSecondKey(int skey) {
		this.m_secondKey = skey;
	}
    
	/**
	 * Switches to primary-only mode and clears keyA, keyB and the name, but keeps the second key.
	 */
	public void setPrimaryKey(int pkey) {
        this.m_primaryOnly = true;
		this.m_primaryKey = pkey;
		this.m_keyA = 0;
		this.m_keyB = 0;
		this.m_keyName = null;
	}
	
	public int getKeyA() {
		return m_keyA;
	}
	
	public int getKeyB() {
		return m_keyB;
	}
	
	public String getKeyName() {
		return m_keyName;
	}
	
	public int getSecondKey() {
		return m_secondKey;
	}
	
	public int getPrimaryKey() {
		return m_primaryKey;
	}
	
	/**
	 * Consistent with equals, because equal keys always share the same primary int.
	 */
	public int hashCode() {
		return m_primaryKey;
	}
	
	/**
	 * Worked example: keyA 1, keyB 1 and no name give 1 XOR ((1>>16)+(1<<16)) = 1 XOR 65536 =
	 * 65537; a null name adds nothing.
	 */
	private void generatePrimary() {
        if (m_primaryOnly) return;

		m_primaryKey = m_keyA;
		if(m_keyB != 0)m_primaryKey ^= ((m_keyB >> 16) + (m_keyB << 16));
		if(m_keyName != null)m_primaryKey ^= getKeyNameHashCode();
	}
    
    protected int getKeyNameHashCode() {
        return m_keyName.hashCode();
    }
	
	/**
	 * Compares object equality. Will compare the primary and secondary
	 * keys as well as keyA, keyB and the key name.
	 * 
	 * @param obj
	 *            Object to compare equality to.
	 * @return is equal.
	 */
	public boolean equals(Object obj) {
        if (obj == null) return false;
		if (!(obj instanceof BaseKey)) return false;

		BaseKey key = (BaseKey)obj;
		boolean primaryMatch = (this.m_primaryKey == key.m_primaryKey);
		boolean secondMatch = (this.m_secondKey == key.m_secondKey);
		boolean keyAMatch = (this.m_keyA == key.m_keyA);
		boolean keyBMatch = (this.m_keyB == key.m_keyB);
		boolean keyNameMatch = (this.m_keyName == null 
                ? key.m_keyName == null : this.m_keyName.equals(key.m_keyName));
		return primaryMatch && secondMatch && keyAMatch && keyBMatch && keyNameMatch;
	}
    
    
    /**
     * If cloning fails, the same instance comes back instead of a copy.
     */
    public ICacheKey copy() {
        try {
            return (ICacheKey) clone(); 
        } catch (CloneNotSupportedException e) { return this; }
    }
    
    
    public IObjectPool<ICacheKey> getPool() {
        return pool;
    }

    
    /**
     * Clears every key field back to the no-argument state but keeps the pool reference, so the
     * key can still be checked in.
     */
    public void release() {
        m_keyA = 0;
        m_keyB = 0;
        m_keyName = null;
        m_secondKey = 0;
        m_primaryKey = 0;
        m_primaryOnly = false;
    }
    
    
    public void setPool(IObjectPool<ICacheKey> pool) {
        this.pool = pool;
    }
    
    
    /**
     * The appended Object.toString ends in the hash code, here the primary int in hex.
     */
    public String toString() {
    	StringBuffer buffer = new StringBuffer(256);
    	buffer.append("[keyA: ").append(m_keyA);
    	buffer.append(", keyB: ").append(m_keyB);
    	buffer.append(", keyName: ").append(m_keyName);
    	buffer.append(", secondKey: ").append(m_secondKey).append(']');
        buffer.append(' ').append(super.toString());
    	return buffer.toString();
    }
    
}
