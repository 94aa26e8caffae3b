/*
 * Defines a logging configuration system event with no accessors, plus static Listeners and
 * SynchronousListeners helpers that register typed listeners in the inherited rtl registry. Each
 * add wraps the listener in a private adapter bound to ILoggingConfigEvent.class. The base
 * registry later calls the adapter's onEvent, which casts the untyped event and listener back and
 * invokes onEvent or onSynchronousEvent. Removal passes the caller's listener with the event
 * class, and no queue helper exists.
 */
package com.talrero.portal.event.system;

public interface ILoggingConfigEvent extends com.talrero.portal.event.ISystemEvent {
    public interface IListener {
        public void onEvent(ILoggingConfigEvent ev );
    }

    public interface ISynchronousListener {
        public void onSynchronousEvent(ILoggingConfigEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners
    {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener
        {
            Listener(ILoggingConfigEvent.IListener listener)
            {
                super(listener, ILoggingConfigEvent.class);
            }

            /**
             * Only instantiateOnEvent uses this constructor, so the adapter starts with no
             * listener object.
             */
            Listener()
            {
                super(ILoggingConfigEvent.class);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((ILoggingConfigEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }
        
        public static void instantiateOnEvent(Class<?> cls_listener)
        {
            // The caller passes a class rather than an object; it is paired with the empty adapter
            // built by the no-argument constructor.
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener
                    , new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, ILoggingConfigEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ILoggingConfigEvent.class);
        }

    }
    
    public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, ILoggingConfigEvent.class);
            }

            /**
             * Synchronous dispatch arrives through this override; the wrapped object must
             * implement ISynchronousListener, which add enforces through its parameter type.
             */
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ILoggingConfigEvent) ev);
            }
        }

        public static void add(ILoggingConfigEvent.ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ILoggingConfigEvent.ISynchronousListener listener)
        {
            remove(listener, ILoggingConfigEvent.class);
        }

    }
}
