/*
 * Models a system event for an operation on a criterion, carrying an int operation code and a
 * criteria folder name. Plain, synchronous and queue-bound listeners register through static
 * helpers. These helpers wrap each listener in a private adapter bound to ICriterionEvent.class
 * and hand it to the inherited rtl registry, and the adapters cast the untyped event and listener
 * back when dispatched. Queue registration reuses the plain adapter, so queued listeners are also
 * called through IListener.onEvent.
 */
package com.talrero.portal.event.system;

/*
 * Event raised for an operation (set, view or get) on a criterion
 */
public interface ICriterionEvent extends com.talrero.portal.event.ISystemEvent {
    /**
     * Operation codes for the set, view and get cases; getOperation returns a plain int, so
     * nothing in the type limits it to these three values.
     */
    public static final int SET_CRITERIION = 0x2001;
    public static final int VIEW_CRITERIION = 0x2003;
    public static final int GET_CRITERIION = 0x2004;

    public interface IListener {
        public void onEvent(ICriterionEvent ev);
    }

    public interface ISynchronousListener {
        public void onSynchronousEvent(ICriterionEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(ICriterionEvent.IListener listener) {
                super(listener, ICriterionEvent.class);
            }

            /**
             * Used only by instantiateOnEvent, where the adapter carries the event type and no
             * listener object.
             */
            Listener() {
                super(ICriterionEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((ICriterionEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        public static void remove(IListener listener) {
            remove(listener, ICriterionEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ICriterionEvent.class);
        }

    }

    public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(ICriterionEvent.ISynchronousListener listener) {
                super(listener, ICriterionEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((ISynchronousListener) listener).onSynchronousEvent((ICriterionEvent) ev);
            }

        }

        public static void add(ICriterionEvent.ISynchronousListener listener) {
            add(new SynchronousListener(listener));
        }

        public static void remove(ICriterionEvent.ISynchronousListener listener) {
            remove(listener, ICriterionEvent.class);
        }

    }

    public static class QueueListeners extends com.talrero.rtl.event.IEvent.QueueListeners {
        /**
         * Wrapping with Listeners.Listener compiles because a private nested class is accessible
         * anywhere inside the same top-level interface.
         */
        public static void add(IListener listener, String queue_name) {
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name) {
            // The queue name is passed along with the listener and event type, scoping the removal
            // to that queue.
            remove(listener, ICriterionEvent.class, queue_name);
        }
    }

    public int getOperation();

    public String getCriteriaFolderName();

}
