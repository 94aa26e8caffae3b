package com.talrero.common.thread;

/**
 * Class to create a thread executor object that allows multithreaded or single threaded operations
 */
@SuppressWarnings("WeakerAccess")
public class ThreadExecutorFactory
{
    /**
     * Read once when the class loads and defaults to true; only the exact value "false" (in any
     * letter case) turns on single-threaded mode.
     */
    public static final boolean USE_MULTI_THREAD_STARTUP = Boolean.parseBoolean(System.getProperty("com.wembethods.install.war.multithread", "true"));

    /**
     * Returns a new executor, and so a new pool, on each call.
     */
    public static ThreadExecutor getExecutor()
    {
        return new DefaultThreadExecutor(USE_MULTI_THREAD_STARTUP);
    }
}
