package com.talrero.rtl.util;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ThreadUtil
 *
 *         This class provides thread management utility functions.
 */
@Component(service = IInitializable.class, property = { "name:String=ThreadUtil" }, immediate = true)
public class ThreadUtil implements IInitializable {
    // An instance logger; the static helpers below do not log.
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    protected static final int INITIAL_SIZE = 50;
    protected static final int TOTAL_THREAD_HINT = 12;

    /**
     * map of { thread-local-key, thread-local-value }
     */
    private static ThreadLocal<Map<Object, Object>> threadLocalMap = null;

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");
    }

    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        shutdown();
    }

    // Only creates the holder if it does not exist. Calling this more than once keeps the existing
    // per-thread maps.
    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        if (threadLocalMap == null) {
            threadLocalMap = new ThreadLocal<Map<Object, Object>>();
        }

    }

    @Override
    public void shutdown() {
        // remove() clears only the calling thread's map. Maps held by other threads remain until
        // those threads clear them.
        if (threadLocalMap != null) {
            threadLocalMap.remove();
        }
    }

    // ----------------------------------------------------------------
    // Static Object Operations
    // ----------------------------------------------------------------

    /**
     * Put a value into thread local storage (the Map) for this thread. If the Map does not yet
     * exist,
     * it will be created.
     *
     * @param key - key to identify the specific object to store into thread local storage
     * @param value - value to store into the thread local storage
     */
    public static void putThreadLocalStorage(Object key, Object value) {
        getThreadMap().put(key, value);
    }

    /**
     * Remove an object from the thread local storage Map
     *
     * @param key - key of the object to remove
     */
    public static void removeThreadLocalStorage(Object key) {
        getThreadMap().remove(key);
    }

    /**
     * Get a thread local storage object previously stored.
     *
     * @param key key used to store the TLS object previously
     * @return Object previously stored in thread local storage or null if key is not found
     */
    public static Object getThreadLocalStorage(Object key) {
        return getThreadMap().get(key);
    }

    /**
     * Set a thread local variable (TLS) with the name key and the value (value)
     *
     * @param key The name of the variable to set.
     * @param value The value of the named variable to set.
     */
    public static void putTLS(Object key, Object value) {
        getThreadMap().put(key, value);
    }

    /**
     * Get a thread local variable (TLS) with the name key and return the value that was stored
     * by the variable previously
     *
     * @param key - the name of the variable to retrieve
     * @return returns the value previously stored via a set for this TLS name
     */
    public static Object getTLS(Object key) {
        return getThreadMap().get(key);
    }

    /**
     * Remove a thread local variable (TLS) from the thread local storage from this thread. It will
     * no longer be accessible from this thread.
     *
     * @param key The name of the variable to remove.
     */
    public static void removeTLS(Object key) {
        getThreadMap().remove(key);
    }

    // Makes each thread's HashMap on first use, so no caller ever sees null. The lazy creation of
    // the holder is not synchronized.
    private static Map<Object, Object> getThreadMap() {
        if (threadLocalMap == null) {
            threadLocalMap = new ThreadLocal<Map<Object, Object>>();
        }
        Map<Object, Object> result = threadLocalMap.get();
        if (result == null) {
            result = new HashMap<Object, Object>();
            threadLocalMap.set(result);
        }
        return result;
    }

}
