/*
 * A map key that pairs a URI with a thread. equals and hashCode both use the two fields, and a
 * null field matches only another null, so ClusterLockingService's per-thread map returns an entry
 * only for the same thread and an equal URI.
 */
package com.talrero.portal.system.lock.impl;

import com.talrero.portal.system.IURI;

class LockKey
{
    private IURI m_taskURI;
    private Thread m_thread;

    LockKey(IURI taskURI, Thread thread)
    {
        m_taskURI = taskURI;
        m_thread = thread;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The two field hashes are combined with the multiplier 31, and a null field contributes
        // 0.
        result = prime * result + ((m_taskURI == null) ? 0 : m_taskURI.hashCode());
        result = prime * result + ((m_thread == null) ? 0 : m_thread.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        LockKey other = (LockKey) obj;
        if (m_taskURI == null)
        {
            if (other.m_taskURI != null) return false;
        }
        else if (!m_taskURI.equals(other.m_taskURI)) return false;
        if (m_thread == null)
        {
            if (other.m_thread != null) return false;
        }
        else if (!m_thread.equals(other.m_thread)) return false;
        return true;
    }
}
