package com.talrero.portal.service.jcr.session;

import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.portal.system.pool.impl.SelfCleaningObjectPool;

import java.util.Map;

import javax.jcr.Session;

/**
 * This is an internal class for tracking Admin sessions of JCR for faster access.
 */
public class JcrSessionPool extends SelfCleaningObjectPool<Session>
{
    /**
     * The name is used only to identify this pool.
     */
    public JcrSessionPool(String poolName)
    {
        super(poolName);
    }

    /**
     * The manager creates and destroys the sessions; the config map supplies the pool sizes.
     */
    public void initialize(IPooledObjectManager<Session> pooledObjectManager, Map<String, Object> config)
    {
        super.initialize(pooledObjectManager, config);
    }
}
