/*
 * Defines a log message system event that is also an ISuppressibleEvent and declares no accessors
 * of its own. Plain listeners register directly or by class, and queue listeners register under a
 * queue name. Both paths wrap the listener in the same private adapter bound to
 * ILogMessageEvent.class, whose onEvent casts the untyped event and listener back to their types.
 * No synchronous listener type exists for this event.
 */
package com.talrero.portal.event.system;

public interface ILogMessageEvent extends com.talrero.portal.event.ISystemEvent, com.talrero.rtl.event.ISuppressibleEvent {
    
    public interface IListener {
        public void onEvent(ILogMessageEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(ILogMessageEvent.IListener listener) {
                super(listener, ILogMessageEvent.class);
            }

            Listener() {
                super(ILogMessageEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((ILogMessageEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        public static void remove(IListener listener) {
            remove(listener, ILogMessageEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ILogMessageEvent.class);
        }

    }

    public static class QueueListeners extends com.talrero.rtl.event.IEvent.QueueListeners {
        /**
         * Reusing the plain adapter means queued delivery ends in the same IListener.onEvent call
         * as direct registration.
         */
        public static void add(IListener listener, String queue_name) {
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name) {
            remove(listener, ILogMessageEvent.class, queue_name);
        }
    }

}
