/*
 * Declares the event for adding or removing an alias, with a key, a value, a system flag and an
 * int action code, and three ways to subscribe to it: ordinary listeners, synchronous listeners,
 * and listeners tied to a named queue. Each registration wraps the caller's callback in a small
 * adapter that is tagged with this event's class. When that adapter is handed an untyped event and
 * listener, it casts both back and calls the typed method. Removal passes the caller's own
 * listener, not the adapter, together with this event's class.
 */
package com.talrero.portal.event.alias;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * An event that originates when an alias is added or removed. <br>
 * The events can be tracked using the listeners that can be added or
 * removed using the static methods from after the class
 * declaration.
 *
 */
public interface IAliasChangeEvent extends ISystemEvent
{
	/**
	 * Action codes: ACTION_ADD is 0 and ACTION_REMOVE is 1, and getAction() returns an int that
	 * callers can compare against them.
	 */
	public static final int ACTION_ADD = 0;
	public static final int ACTION_REMOVE = 1;

	/**
	 * Key and value are typed only as Object, so listeners must cast them to whatever the alias
	 * store holds.
	 */
	public Object getKey();
	public Object getValue();

	public boolean isSystem();

	public int getAction();

	static class Listeners extends IEvent.Listeners
    {
        /**
         * This adapter is shared by Listeners and QueueListeners. The one-argument constructor
         * binds a callback, while the no-argument one carries only the event class.
         */
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IAliasChangeEvent.class);
            }

            Listener()
            {
                super(IAliasChangeEvent.class);
            }

            /**
             * Both casts assume the adapter was built from an IListener and is handed an
             * IAliasChangeEvent; any other type throws ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IAliasChangeEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers a listener class instead of an instance, pairing it with an adapter that has
         * no callback of its own.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
        	add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }
        public static void remove(IListener listener)
        {
            remove(listener, IAliasChangeEvent.class);
        }

		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IAliasChangeEvent.class);
		}
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IAliasChangeEvent.class);
            }

            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IAliasChangeEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IAliasChangeEvent.class);
        }
    }

    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            // Reuses the plain Listeners adapter, so queued delivery ends in the same
            // IListener.onEvent call; remove takes the queue name as well.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IAliasChangeEvent.class, queue_name);
        }
    }

    public static interface IListener
    {
        public abstract void onEvent(IAliasChangeEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IAliasChangeEvent ev);
    }
}
