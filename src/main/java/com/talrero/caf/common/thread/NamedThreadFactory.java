/*
 * Names each new thread after the factory name plus a counter starting at 1, e.g. "worker-1",
 * "worker-2", and sets the daemon flag given at construction.
 */
package com.talrero.caf.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named "&lt;name&gt;-&lt;n&gt;", daemon threads unless told otherwise.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String m_name;
    private final boolean m_daemon;
    private final AtomicInteger m_count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this(name, true);
    }

    public NamedThreadFactory(String name, boolean daemon) {
        m_name = name;
        m_daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The atomic counter keeps the numbers distinct when threads are created concurrently.
        Thread t = new Thread(r, m_name + "-" + m_count.incrementAndGet());
        t.setDaemon(m_daemon);
        return t;
    }
}
