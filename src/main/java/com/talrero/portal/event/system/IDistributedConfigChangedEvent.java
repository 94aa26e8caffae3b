/*
 * Defines a system event that carries a configuration file name. Static Listeners and
 * SynchronousListeners helpers register typed listeners in the inherited rtl event registry by
 * wrapping each in a private adapter bound to IDistributedConfigChangedEvent.class. At dispatch
 * the adapter casts the untyped event and listener back and calls onEvent or onSynchronousEvent.
 * No queue registration is offered.
 */
package com.talrero.portal.event.system;

public interface IDistributedConfigChangedEvent extends com.talrero.portal.event.ISystemEvent {
    public interface IListener {
        public void onEvent(IDistributedConfigChangedEvent ev);
    }

    public interface ISynchronousListener {
        public void onSynchronousEvent(IDistributedConfigChangedEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(IDistributedConfigChangedEvent.IListener listener) {
                super(listener, IDistributedConfigChangedEvent.class);
            }

            Listener() {
                super(IDistributedConfigChangedEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((IDistributedConfigChangedEvent) ev);
            }
        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        /**
         * Registers a listener class instead of an instance; the adapter paired with it wraps no
         * object.
         */
        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        public static void remove(IListener listener) {
            remove(listener, IDistributedConfigChangedEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            // The event type is passed with the class so the removal stays within this event's
            // registrations.
            remove(cls_listener, IDistributedConfigChangedEvent.class);
        }

    }

    public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(IDistributedConfigChangedEvent.ISynchronousListener listener) {
                super(listener, IDistributedConfigChangedEvent.class);
            }

            /**
             * The fully qualified cast names the same nested ISynchronousListener that the short
             * form refers to in the other event interfaces.
             */
            protected void onEvent(Object ev, Object listener) {
                ((IDistributedConfigChangedEvent.ISynchronousListener) listener).onSynchronousEvent((IDistributedConfigChangedEvent) ev);
            }

        }

        public static void add(IDistributedConfigChangedEvent.ISynchronousListener listener) {
            add(new SynchronousListener(listener));
        }

        public static void remove(IDistributedConfigChangedEvent.ISynchronousListener listener) {
            remove(listener, IDistributedConfigChangedEvent.class);
        }

    }

    /**
     * Only the file's name is exposed, not its contents.
     */
    public String getConfigFileName();

}
