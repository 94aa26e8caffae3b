package com.talrero.rtl.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of the asynchronous event listeners. Each event interface has a nested
 * <code>Listeners</code> class extending this one, with a nested <code>Listener</code> that
 * casts the event and the listener object and calls the typed onEvent method. A listener gets
 * every raised event that is an instance of the event class it was registered for.
 */
public class BaseListeners {

    private static final Logger logger = LoggerFactory.getLogger(BaseListeners.class);

    /**
     * Copy-on-write: each loop runs over a snapshot, so entries may be added or removed during
     * delivery without ConcurrentModificationException; every change copies the list.
     */
    private static final List<Listener> s_listeners = new CopyOnWriteArrayList<>();

    /**
     * Binds a listener object to an event class; subclasses cast and forward in
     * {@link #onEvent(Object, Object)}.
     */
    public abstract static class Listener {

        protected final Object m_listener;
        protected final Class<?> m_eventClass;

        public Listener(Object listener, Class<?> eventClass) {
            m_listener = listener;
            m_eventClass = eventClass;
        }

        /**
         * A listener without an object, used as the forwarding part of a {@link ClassEvListener}.
         */
        public Listener(Class<?> eventClass) {
            this(null, eventClass);
        }

        /**
         * Calls the typed handler of <code>listener</code> with the event.
         */
        protected abstract void onEvent(Object event, Object listener);

        public Class<?> getEventClass() {
            return m_eventClass;
        }

        public Object getListener() {
            return m_listener;
        }

        public boolean accepts(Object event) {
            // A null event class accepts every event; a null event is accepted only by such
            // entries, since isInstance(null) is false.
            return m_eventClass == null || m_eventClass.isInstance(event);
        }

        /**
         * Hands the event to the listener object.
         */
        public void deliver(Object event) {
            onEvent(event, m_listener);
        }

        /**
         * True when this entry was registered for that listener (object or class) and event class.
         */
        public boolean matches(Object listener, Class<?> eventClass) {
            // The listener object is compared by identity; a null eventClass matches entries of
            // every event class.
            return m_listener == listener && (eventClass == null || eventClass == m_eventClass);
        }
    }

    /**
     * Creates a new instance of a listener class for each event and hands the event to it
     * through the forwarding listener.
     */
    public static class ClassEvListener extends Listener {

        private final Class<?> m_class;
        private final Listener m_forward;

        public ClassEvListener(Class<?> listenerClass, Listener forward) {
            // The forwarding listener supplies the event class and the typed call; its own
            // listener object is not used.
            super(forward.getEventClass());
            m_class = listenerClass;
            m_forward = forward;
        }

        @Override
        protected void onEvent(Object event, Object listener) {
            m_forward.onEvent(event, listener);
        }

        @Override
        public void deliver(Object event) {
            Object instance;
            try {
                // A new instance for every event, so the listener class needs an accessible
                // no-argument constructor and keeps no state between events.
                instance = m_class.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // deliverTo catches and logs this like any other listener failure.
                throw new IllegalStateException("Cannot create event listener " + m_class.getName(), e);
            }
            onEvent(event, instance);
        }

        @Override
        public boolean matches(Object listener, Class<?> eventClass) {
            // Matched by the listener class rather than an object, so remove is called with the
            // class.
            return m_class == listener && (eventClass == null || eventClass == m_eventClass);
        }
    }

    public static void add(Listener listener) {
        // No duplicate check; adding the same entry twice delivers each event to it twice.
        s_listeners.add(listener);
    }

    /**
     * Removes the entries registered for the listener object (or listener class) and event class.
     */
    public static void remove(Object listener, Class<?> eventClass) {
        removeFrom(s_listeners, listener, eventClass);
    }

    /**
     * Removing inside the loop is allowed for the copy-on-write list; the loop keeps seeing the
     * list as it was when it began.
     */
    static void removeFrom(List<? extends Listener> list, Object listener, Class<?> eventClass) {
        for (Listener l : list) {
            if (l.matches(listener, eventClass))
                list.remove(l);
        }
    }

    public static boolean hasListeners(Object event) {
        for (Listener l : s_listeners) {
            // True as soon as one entry accepts the event.
            if (l.accepts(event))
                return true;
        }
        return false;
    }

    /**
     * Calls every registered listener that accepts the event; a failing listener is logged and
     * does not stop the others.
     */
    public static void deliver(Object event) {
        deliverTo(s_listeners, event);
    }

    static void deliverTo(List<? extends Listener> list, Object event) {
        // Calls the listeners one after another, in registration order, on the thread that calls
        // this method.
        for (Listener l : list) {
            if (!l.accepts(event))
                continue;
            try {
                l.deliver(event);
            } catch (Throwable t) {
                // Logs the class of the registry entry, not of the listener object.
                logger.error("Event listener " + l.getClass().getName() + " failed on " + event, t);
            }
        }
    }
}
