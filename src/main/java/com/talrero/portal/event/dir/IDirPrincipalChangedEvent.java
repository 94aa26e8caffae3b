/*
 * Declares the directory event for a change in a principal's attributes. It carries the ID of the
 * attribute provider involved and a DifferenceMap of the change. Subscribers register as plain,
 * synchronous or named-queue listeners, and each add wraps the typed callback in an adapter tagged
 * with this event's class. That adapter casts the untyped event and listener back before calling
 * the typed method. Removal passes the caller's own listener, or listener class, together with the
 * event class, so callers never hold the adapter.
 */
package com.talrero.portal.event.dir;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * An event that originates when a principal's attributes change.  <br>
 * The events can be tracked using the listeners that can be added or
 * removed using the static methods from after the class
 * declaration.
 *
 */
public interface IDirPrincipalChangedEvent extends IDirPrincipalEvent
{
	/**
	 * Identifies, as an IThingID, the attribute provider that the change came through.
	 */
	IThingID getPrincipalAttributeProviderID();
	/**
	 * The changed attributes arrive as a DifferenceMap, not as two full attribute sets.
	 */
	DifferenceMap getDifferenceMap();

	static class Listeners extends IEvent.Listeners
    {
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirPrincipalChangedEvent.class);
            }

            Listener()
            {
                super(IDirPrincipalChangedEvent.class);
            }

            /**
             * The casts assume an IListener and an IDirPrincipalChangedEvent; any other type
             * throws ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirPrincipalChangedEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers by listener class through an adapter with no bound callback; the remove(Class)
         * overload matches it.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
        	add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, IDirPrincipalChangedEvent.class);
        }
		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IDirPrincipalChangedEvent.class);
		}
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirPrincipalChangedEvent.class);
            }

            /**
             * This is the same dispatch as above but into onSynchronousEvent, so subscribers on
             * this path implement ISynchronousListener.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IDirPrincipalChangedEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirPrincipalChangedEvent.class);
        }
    }

    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            // Queue registration reuses the plain Listeners adapter, and removal must also pass
            // the queue name.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IDirPrincipalChangedEvent.class, queue_name);
        }
    }

    public static interface IListener
    {
        public abstract void onEvent(IDirPrincipalChangedEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IDirPrincipalChangedEvent ev);
    }

}
