package com.talrero.portal.system.pool;

/**
 * Responsible for maintaining the list of checked out objects.
 * Also used to determine if an object is still active.
 *
 */
public interface ICheckedOutListManager<T> {
    /**
     * Add the object that is checked out.
     */
    void add(T obj, IPooledObject<T> pooledObject);

    /**
     * Signal to the manager that the object is not checked out anymore.
     */
    void release(T obj);

    /**
     * Return true if the object has been active in the manager.
     */
    boolean isActive(T obj);

    /**
     * Mark the object as being active.
     */
    void activate(T obj);

    /**
     * Mark the object as being inactive.
     */
    void deactivate(T obj);
}
