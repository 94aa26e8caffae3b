package com.talrero.caf.common;

import com.talrero.rtl.util.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread local variables by name, kept in the same per-thread storage as ThreadUtil; each
 * change is traced at debug level to ease finding leaks.
 */
public class ThreadLocalUtil {

    /**
     * Debug tracing is guarded so the thread name is not fetched and the arguments are not packed
     * when debug is off.
     */
    private static final Logger logger = LoggerFactory.getLogger(ThreadLocalUtil.class);

    public static Object getTLS(String key) {
        // Reads the per-thread storage shared with ThreadUtil, so values put through either class
        // are visible here.
        return ThreadUtil.getTLS(key);
    }

    public static void putTLS(String key, Object value) {
        if (logger.isDebugEnabled())
            logger.debug("put TLS {} = {} on {}", key, value, Thread.currentThread().getName());
        ThreadUtil.putTLS(key, value);
    }

    public static void removeTLS(String key) {
        if (logger.isDebugEnabled())
            logger.debug("remove TLS {} on {}", key, Thread.currentThread().getName());
        ThreadUtil.removeTLS(key);
    }
}
