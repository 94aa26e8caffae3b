/*
 * Models a system event for content changes in a named service, carrying the service name and an
 * int action code named by the ACTION_CONTENT constants. Static Listeners and SynchronousListeners
 * helpers wrap typed listeners in private adapters bound to IContentSystemEvent.class and register
 * them in the inherited rtl registry. On dispatch each adapter casts the untyped event and
 * listener back and calls the matching typed method. No queue registration is offered for this
 * event.
 */
package com.talrero.portal.event.system;

/*
 Broadcast an event when contents of a service get Added, Removed or Updated
 */
public interface IContentSystemEvent extends com.talrero.portal.event.ISystemEvent {
    /**
     * Values that getAction's int can be checked against; the int type itself does not limit
     * getAction to 1 through 4.
     */
    public static final int ACTION_CONTENT_ADDED = 1;
    public static final int ACTION_CONTENT_REMOVED = 2;
    public static final int ACTION_CONTENT_UPDATED = 3;
    public static final int ACTION_CONTENT_DEFAULT = 4;
    
    public interface IListener {
        public void onEvent(IContentSystemEvent ev);
    }

    public interface ISynchronousListener {
        public void onSynchronousEvent(IContentSystemEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(IContentSystemEvent.IListener listener) {
                super(listener, IContentSystemEvent.class);
            }

            Listener() {
                super(IContentSystemEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((IContentSystemEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        /**
         * Removal takes the caller's own listener with the event type, so the adapter created in
         * add never has to be kept.
         */
        public static void remove(IListener listener) {
            remove(listener, IContentSystemEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, IContentSystemEvent.class);
        }

    }

    /**
     * Implementation of synchronous listener for add/remove/update content events in services
     */
    public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(IContentSystemEvent.ISynchronousListener listener) {
                super(listener, IContentSystemEvent.class);
            }

            /**
             * Unlike the plain adapter, the wrapped object must implement ISynchronousListener,
             * which add guarantees through its parameter type.
             */
            protected void onEvent(Object ev, Object listener) {
                ((ISynchronousListener) listener).onSynchronousEvent((IContentSystemEvent) ev);
            }

        }

        public static void add(IContentSystemEvent.ISynchronousListener listener) {
            add(new SynchronousListener(listener));
        }

        public static void remove(IContentSystemEvent.ISynchronousListener listener) {
            remove(listener, IContentSystemEvent.class);
        }

    }

    public String getServiceName();
    
    public int getAction();

}
