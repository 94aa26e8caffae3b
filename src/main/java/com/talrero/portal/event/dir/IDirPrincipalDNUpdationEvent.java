/*
 * Declares the event that carries a principal's old and new DN as strings, plus a flag reporting
 * whether an update is required. It extends INotifiableEvent directly, not IDirPrincipalEvent, so
 * it has no principal URI or user ID accessors. Subscribers can use plain, synchronous or
 * named-queue listeners. Each add wraps the typed callback in an adapter tagged with this event's
 * class, which later casts the untyped event and listener back. Each remove passes the caller's
 * own listener with that class.
 */
package com.talrero.portal.event.dir;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Event carrying the old and new DN of a user or group, for listeners
 * that need to react when a principal's DN is updated.
 *
 */
public interface IDirPrincipalDNUpdationEvent extends INotifiableEvent
{
    /**
     * Both DNs are plain Strings, so any comparison between old and new is left to the listener.
     */
    public String getOldDN();
    public String getNewDN();
    public boolean isUpdationRequired();

	static class Listeners extends IEvent.Listeners
    {

        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirPrincipalDNUpdationEvent.class);
            }

            Listener()
            {
                super(IDirPrincipalDNUpdationEvent.class);
            }

            /**
             * The casts assume an IListener and an IDirPrincipalDNUpdationEvent; any other type
             * throws ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirPrincipalDNUpdationEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers by listener class through an adapter with no bound callback; remove(Class)
         * undoes it.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, IDirPrincipalDNUpdationEvent.class);
        }
        public static void remove(final Class cls_listener)
        {
            remove(cls_listener, IDirPrincipalDNUpdationEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirPrincipalDNUpdationEvent.class);
            }

            /**
             * This path calls onSynchronousEvent, so its subscribers implement
             * ISynchronousListener instead of IListener.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IDirPrincipalDNUpdationEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirPrincipalDNUpdationEvent.class);
        }
    }

    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            // Queue registration reuses the plain Listeners adapter, and its remove also takes the
            // queue name.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IDirPrincipalDNUpdationEvent.class, queue_name);
        }
    }

    public static interface IListener
    {
        public abstract void onEvent(IDirPrincipalDNUpdationEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IDirPrincipalDNUpdationEvent ev);
    }

}
