/*
 * Declares a modify event for portal-specific principal settings, with names and int IDs for start
 * page, skin and page size, and an accessor for which kind of change occurred. Subscribers can use
 * plain, synchronous or named-queue listeners. Adding wraps the typed callback in an adapter
 * tagged with this event's class, which later casts the untyped event and listener back and calls
 * the typed method. Removal passes the caller's own listener, or listener class, with that event
 * class.
 */
package com.talrero.portal.event.dir;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IDirPortalPrincipalModifyEvent extends IDirPrincipalModifyEvent
{
	/**
	 * Each attribute name matches an ID by name: START_PAGE goes with START_PAGE_ID (0),
	 * PORTAL_SKIN with PORTAL_SKIN_ID (1), and PAGE_SIZE with PAGE_SIZE_ID (2).
	 */
	public static final String START_PAGE = "startPage";
	public static final String PORTAL_SKIN = "portalSkin";
	public static final String PAGE_SIZE = "pageSize";

	public static final int START_PAGE_ID = 0;
	public static final int PORTAL_SKIN_ID = 1;
	public static final int PAGE_SIZE_ID = 2;

	/**
	 * Returns an int that can be compared with the *_ID constants above.
	 */
	public int getPortalPrincipalEventType();

	static class Listeners extends IEvent.Listeners
    {
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirPortalPrincipalModifyEvent.class);
            }

            Listener()
            {
                super(IDirPortalPrincipalModifyEvent.class);
            }

            /**
             * The casts assume an IListener and an IDirPortalPrincipalModifyEvent; any other type
             * throws ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirPortalPrincipalModifyEvent) ev);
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
            remove(listener, IDirPortalPrincipalModifyEvent.class);
        }

		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IDirPortalPrincipalModifyEvent.class);
		}
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirPortalPrincipalModifyEvent.class);
            }

            /**
             * Synchronous delivery calls onSynchronousEvent, so this path needs an
             * ISynchronousListener and not an IListener.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IDirPortalPrincipalModifyEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirPortalPrincipalModifyEvent.class);
        }
    }

    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            // Queue registration reuses the plain Listeners adapter; remove needs the queue name
            // too.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IDirPortalPrincipalModifyEvent.class, queue_name);
        }
    }

    public static interface IListener
    {
        public abstract void onEvent(IDirPortalPrincipalModifyEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IDirPortalPrincipalModifyEvent ev);
    }
}
