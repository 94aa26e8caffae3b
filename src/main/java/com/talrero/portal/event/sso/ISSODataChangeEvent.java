/*
 * Defines an SSO data change event with a test string accessor, plus static helpers that register
 * plain, synchronous and queue-bound listeners in the inherited rtl event registry. Each add call
 * wraps the caller's typed listener in a private adapter tied to ISSODataChangeEvent.class. When
 * the registry later dispatches, the adapter's onEvent casts the untyped event and listener back
 * and calls the typed method. Queue registration reuses the plain adapter, so queued delivery also
 * ends in IListener.onEvent.
 */
package com.talrero.portal.event.sso;

public interface ISSODataChangeEvent extends com.talrero.caf.event.INotifiableEvent
{
    public interface IListener
    {
        public void onEvent(ISSODataChangeEvent ev);
    }

    public interface ISynchronousListener
    {
        public void onSynchronousEvent(ISSODataChangeEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners
    {
        /**
         * Bridges the registry's untyped dispatch to IListener. The one-argument constructor wraps
         * a listener instance, while the no-argument one carries only the event type for
         * class-based registration.
         */
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, ISSODataChangeEvent.class);
            }

            Listener()
            {
                super(ISSODataChangeEvent.class);
            }

            /**
             * The casts hold only if the registry passes an event of this type and the object
             * wrapped at construction; otherwise a ClassCastException is thrown here.
             */
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((ISSODataChangeEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }
        
        /**
         * Class-based registration: ClassEvListener gets the listener class and an adapter that
         * wraps nothing, so the caller supplies no listener object.
         */
        public static void instantiateOnEvent(Class<?> cls_listener)
        {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener
                    , new Listener()));
        }

        /**
         * Keyed by the listener the caller added plus the event type, not by the adapter built in
         * add, so callers need keep only their own reference.
         */
        public static void remove(IListener listener)
        {
            remove(listener, ISSODataChangeEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ISSODataChangeEvent.class);
        }

    }
	
	public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, ISSODataChangeEvent.class);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ISSODataChangeEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, ISSODataChangeEvent.class);
        }

    }	
	
	public static class QueueListeners extends com.talrero.rtl.event.IEvent.QueueListeners
    {
        /**
         * The queue name is passed through unchanged; no synchronous counterpart exists for queued
         * delivery.
         */
        public static void add(IListener listener, String queue_name) {
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name) {
            remove(listener, ISSODataChangeEvent.class, queue_name);
        }
    }	
	
	
    String getTestStr();

}
