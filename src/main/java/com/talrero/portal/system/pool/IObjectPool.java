package com.talrero.portal.system.pool;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pool of objects. Checking in and out of the pool.
 */
public interface IObjectPool<T> {

    /**
     * The initial number of objects in the pool.
     */
    String INITIAL_SIZE = "pool.size.init";

    /**
     * The maximum number of objects in the pool.
     */
    String MAX_SIZE = "pool.size.max";

    /**
     * The minimum number of objects in the pool.
     */
    String MIN_SIZE = "pool.size.min";

    /**
     * Time out to remove an object from the pool
     * in case the object is idle in the pool.
     */
    String IDLE_TIMEOUT = "pool.timeout.idle";

    /**
     * Time out a request that waits too long for an object.
     */
    String MAX_WAITTIME = "pool.waittime.max";

    /**
     * How often the pool is cleaned up.
     */
    String CLEANUP_PERIOD = "pool.cleanup.period";

    /**
     * Whether the pool of checked out objects should be cleaned.
     * The property is enabled by default.
     */
    String CHECKOUTPOOL_CLEANUP = "pool.checkoutpool.cleanup";

    /**
     * These are the default values of the pools in case they
     * are not specified.
     */
    int DEFAULT_MAX_SIZE = 100;
    /**
     * Zero minimum and initial size mean no objects are created until the first checkout.
     */
    int DEFAULT_MIN_SIZE = 0;
    int DEFAULT_INITIAL_SIZE = 0;
    /**
     * Time values have no unit attached here; their unit is set by the pool implementation.
     */
    int DEFAULT_IDLE_TIMEOUT = 60;
    int DEFAULT_MAX_WAITTIME = 90;
    int DEFAULT_CLEANUP_PERIOD = 30;
    /**
     * Checked-out list cleanup is on unless the property turns it off.
     */
    boolean DEFAULT_CHECKOUTPOOL_CLEANUP = true;

    /**
     * Debugging constants.
     */
    String POOL_DEBUG_CATEGORY_NAME = "pool";
    /**
     * All pools share the one "pool" logger, so its level controls debug output for every pool.
     */
    Logger POOL_DEBUG_CATEGORY = LoggerFactory.getLogger(POOL_DEBUG_CATEGORY_NAME);

    /**
     * Initialize the Pool.
     */
    void initialize(
        IPooledObjectManager<T> poMng,
        Map<String, Object> properties);

    /**
     * Shut down the pool of objects.
     */
    void uninitialize();

    /**
     * Add an object back into the pool.
     */
    void checkIn(T obj);

    /**
     * Take an object from the pool.
     */
    T checkOut();
}
