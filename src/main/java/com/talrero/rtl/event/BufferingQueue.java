package com.talrero.rtl.event;

import java.util.LinkedList;

/**
 * A first-in first-out hand-over queue between threads. <code>put</code> waits while a bounded
 * queue is full, <code>get</code> waits while it is empty. After {@link #shutdown()} the items
 * left can still be taken; then <code>get</code> throws {@link ShutdownException}.
 */
public class BufferingQueue {

    /**
     * Thrown by get and put once the queue is shut down.
     */
    public static class ShutdownException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public ShutdownException() {
            super("queue shut down");
        }
    }

    private final LinkedList<Object> m_items = new LinkedList<>();
    private final int m_capacity;
    private boolean m_shutdown;

    public BufferingQueue() {
        this(Integer.MAX_VALUE);
    }

    public BufferingQueue(int capacity) {
        // Zero or a negative capacity means unbounded.
        m_capacity = capacity > 0 ? capacity : Integer.MAX_VALUE;
    }

    public synchronized void put(Object item) {
        // Shutdown ends the wait, so a blocked put throws instead of waiting forever.
        while (m_items.size() >= m_capacity && !m_shutdown) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and callers treat the interrupt like a shutdown.
                Thread.currentThread().interrupt();
                throw new ShutdownException();
            }
        }
        if (m_shutdown)
            throw new ShutdownException();
        m_items.addLast(item);
        // Producers and consumers wait on the same monitor, so notifyAll is needed; a single
        // notify could wake a waiter of the same kind.
        notifyAll();
    }

    public synchronized Object get() throws ShutdownException {
        // Items left at shutdown are still handed out; the exception comes only once the queue is
        // empty.
        while (m_items.isEmpty()) {
            if (m_shutdown)
                throw new ShutdownException();
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ShutdownException();
            }
        }
        Object item = m_items.removeFirst();
        notifyAll();
        return item;
    }

    public synchronized boolean isEmpty() {
        return m_items.isEmpty();
    }

    public synchronized void shutdown() {
        m_shutdown = true;
        notifyAll();
    }
}
