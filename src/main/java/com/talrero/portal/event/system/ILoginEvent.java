/*
 * Defines a login system event carrying an int action code, with ACTION constants naming its
 * values, and static helpers for plain, synchronous and queue-bound listeners. Each helper wraps
 * the typed listener in a private adapter bound to ILoginEvent.class and registers it in the
 * inherited rtl registry. On dispatch the adapter casts the untyped event and listener back and
 * calls the typed method.
 */
package com.talrero.portal.event.system;

public interface ILoginEvent extends com.talrero.portal.event.ISystemEvent {
    /**
     * ACTION_UNKNOWN is -1, below the range 0 through 6 used by the named actions.
     */
    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_FIRST_LOG_IN = 0;
    public static final int ACTION_LOGGED_IN = 1;
    public static final int ACTION_LOGGED_OUT = 2;
    public static final int ACTION_TIMED_OUT = 3;
    public static final int ACTION_FAILED_LOGIN = 4;
    public static final int ACTION_LOGIN_SCRIPT_DONE = 5;
    public static final int ACTION_FIRST_LOGIN_SCRIPT_DONE = 6;

    public interface IListener {
        public void onEvent(ILoginEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(ILoginEvent.IListener listener) {
                super(listener, ILoginEvent.class);
            }

            Listener() {
                super(ILoginEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((ILoginEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }
        
        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        /**
         * Takes the listener the caller added, not the adapter, together with ILoginEvent.class.
         */
        public static void remove(IListener listener) {
            remove(listener, ILoginEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ILoginEvent.class);
        }

    }
    
    /**
     * Refers to ISynchronousListener, which is declared further down; Java makes member types
     * visible throughout the enclosing interface, so the order does not matter.
     */
    public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ILoginEvent.ISynchronousListener listener)
            {
                super(listener, ILoginEvent.class);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ILoginEvent) ev);
            }
        }

        public static void add(ILoginEvent.ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ILoginEvent.ISynchronousListener listener)
        {
            remove(listener, ILoginEvent.class);
        }

    }

    public static class QueueListeners extends com.talrero.rtl.event.IEvent.QueueListeners {
        /**
         * Queued listeners use the plain adapter, so they are called through IListener.onEvent
         * just like direct registrations.
         */
        public static void add(IListener listener, String queue_name) {
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name) {
            remove(listener, ILoginEvent.class, queue_name);
        }
    }
    
    public interface ISynchronousListener
    {
        public void onSynchronousEvent(ILoginEvent ev);
    }

    /**
     * Returns a plain int; the type does not restrict it to the ACTION values above.
     */
    public int getAction();

}
