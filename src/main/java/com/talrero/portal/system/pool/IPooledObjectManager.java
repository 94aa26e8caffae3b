package com.talrero.portal.system.pool;

import java.util.List;
import java.util.Map;

/**
 * Manages all the objects of a specific type in the pool.
 *
 */
public interface IPooledObjectManager<T> {
    /**
     * Initializes the manager with the given properties.
     */
    void initialize(Map<String,Object> properties) throws Exception;

    /**
     * Shuts down the manager.
     */
    void uninitialize();

    /**
     * Creates the given number of objects.
     */
    List<T> create(int sessionCount);

    /**
     * Creates a single object for the pool, in addition to the batch form above.
     */
    T create();

    /**
     * Destroys an object no longer needed.
     */
    void destroy(T obj);

    /**
     * Tells if the object is no longer needed.
     */
    boolean isExpired(T obj);
}
