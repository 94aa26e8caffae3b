package com.talrero.rtl.util.obj.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclass of {@link HashMap} that supports locking
 * of all of its update operations by passed lock
 * object.
 */
public class LockableHashMap <K, V> extends HashMap <K, V>
	{
	private static final long serialVersionUID = 3891881674393411406L;
	
	/**
	 * Lock object that is used to synchronize access
	 * to map structure during its update operations
	 */
	protected Object m_lockObject = new Object ();
		
	
	
	/**
	 * Constructor for {@link LockableHashMap}.
	 * 
	 * @param initialCapacity initialCapacity
     * @param loadFactor loadFactor
	 */
	public LockableHashMap(int initialCapacity, float loadFactor) 
		{
        super(initialCapacity, loadFactor);
		}

	/**
	 * Constructor for {@link LockableHashMap}.
	 * 
	 * @param initialCapacity initialCapacity
	 */
	public LockableHashMap(int initialCapacity) 
		{
        super(initialCapacity);
		}

	/**
	 * Constructor for {@link LockableHashMap}.
	 */
	public LockableHashMap() 
		{
		super ();
		}

	/**
	 * Constructor for {@link LockableHashMap}.
	 * 
	 * @param m m
	 */
	public LockableHashMap(Map<? extends K, ? extends V> m) 
		{
		super (m);
		}
	
	/**
	 * Only put, putAll and remove take the lock; reads and iteration do not, so callers that read
	 * while others write must hold getLockObject themselves.
	 */
	public V put (K key, V value)
		{
		synchronized (m_lockObject)
			{
			return super.put (key, value);
			}
		}
	
    public void putAll (Map<? extends K, ? extends V> t) 
    	{
		synchronized (m_lockObject)
			{
			super.putAll(t);
			}
	    }

    public V remove (Object key)
    	{
		synchronized (m_lockObject)
			{
			return super.remove (key);
			}
    	}
    
    /**
     * Returns lock object that is used to synchronize
     * update operations of this {@link LockableHashMap}
     * 
     * @return lock object
     */
    public Object getLockObject ()
    	{
    	return m_lockObject;
    	}

	}
