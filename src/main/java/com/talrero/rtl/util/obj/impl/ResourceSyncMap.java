package com.talrero.rtl.util.obj.impl;

import java.util.HashMap;

/**
 * A factory class for <i>synchronization objects</i>, used for synchronizing
 * access to a shared resource, identified by a key.
 */
public class ResourceSyncMap
{
    /**
     * Entries are never removed, so the map keeps one lock per distinct key for its lifetime.
     */
    protected HashMap<Object, Object> m_resourceMap = new HashMap<Object, Object>();

    /**
     * Creates a lock object for the given key, or returns an existing one.
     * @param key the resource key
     * @return lock an object to be used in a synchronized clause.
     */
    public synchronized Object getLock(Object key) {
        Object lock = m_resourceMap.get(key);
        if (lock == null) {
            // A distinct object per key is created explicitly, so keys do not share a cached boxed
            // instance.
            lock = new Integer(0);
            m_resourceMap.put(key, lock);
        }
        return lock;
    }

}
