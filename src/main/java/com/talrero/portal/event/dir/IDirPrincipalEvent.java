/*
 * Declares the base directory principal event, which exposes the principal's URI and user ID.
 * IDirGroupMembershipChangeEvent and IDirPrincipalChangedEvent extend it. Like its subtypes, it
 * offers plain, synchronous and named-queue listener registration. Each add wraps the typed
 * callback in an adapter tagged with IDirPrincipalEvent.class, which casts the untyped event and
 * listener back before calling the typed method. Each remove passes the caller's own listener, or
 * listener class, with that class.
 */
package com.talrero.portal.event.dir;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * The parent for directory principal events
 *
 */
public interface IDirPrincipalEvent extends INotifiableEvent
{
    /**
     * The URI and the user ID are two separate identifiers for the same principal, and subtypes
     * inherit both.
     */
    public IURI getPrincipalURI();
    public IThingID getUserID();

	static class Listeners extends IEvent.Listeners
    {
		private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirPrincipalEvent.class);
            }

            Listener()
            {
                super(IDirPrincipalEvent.class);
            }

            /**
             * The casts assume an IListener and an IDirPrincipalEvent; any other type throws
             * ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirPrincipalEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers by listener class through an adapter with no bound callback; remove(Class)
         * matches it.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
        	add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, IDirPrincipalEvent.class);
        }

		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IDirPrincipalEvent.class);
		}
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirPrincipalEvent.class);
            }

            /**
             * This path dispatches into onSynchronousEvent, so it needs an ISynchronousListener.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IDirPrincipalEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirPrincipalEvent.class);
        }
    }

    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            // Queue registration reuses the plain Listeners adapter, and removal must pass the
            // same queue name.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IDirPrincipalEvent.class, queue_name);
        }
    }

    public static interface IListener
    {
        public abstract void onEvent(IDirPrincipalEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IDirPrincipalEvent ev);
    }
}
