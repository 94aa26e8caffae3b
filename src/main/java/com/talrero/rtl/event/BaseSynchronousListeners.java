package com.talrero.rtl.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the synchronous event listeners: they are called in the thread that raises the
 * event, before it is handed to asynchronous and remote delivery.
 */
public class BaseSynchronousListeners {

    /**
     * A copy-on-write list lets delivery iterate over a snapshot while listeners are added or
     * removed on other threads.
     */
    private static final List<SynchronousListener> s_listeners = new CopyOnWriteArrayList<>();

    public abstract static class SynchronousListener extends BaseListeners.Listener {

        public SynchronousListener(Object listener, Class<?> eventClass) {
            super(listener, eventClass);
        }

        public SynchronousListener(Class<?> eventClass) {
            super(eventClass);
        }
    }

    public static void add(SynchronousListener listener) {
        s_listeners.add(listener);
    }

    public static void remove(Object listener, Class<?> eventClass) {
        BaseListeners.removeFrom(s_listeners, listener, eventClass);
    }

    /**
     * Runs in the raising thread, before the event is batched, queued or published.
     */
    public static void deliver(Object event) {
        BaseListeners.deliverTo(s_listeners, event);
    }
}
