package com.talrero.portal.system.pool;

/**
 * Interface defining a pooled object.
 *
 */
public interface IPooledObject<T> {
    /**
     * Releases the object back to its pool.
     */
    void release();

    /**
     * Get the pool for this object.
     */
    IObjectPool<T> getPool();

    /**
     * Set the pool for this object.
     */
    void setPool(IObjectPool<T> pool);
}
