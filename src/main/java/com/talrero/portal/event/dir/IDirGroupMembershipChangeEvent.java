/*
 * Declares the directory event for a change in a group's membership, which exposes the member list
 * before and after the change. Subscribers can register as plain listeners, synchronous listeners
 * or listeners on a named queue. Each add wraps the typed callback in an adapter tagged with this
 * event's class, and the adapter casts the untyped event and listener back before calling the
 * typed method. Each remove passes the caller's own listener, or listener class, with the same
 * event class, so no adapter reference needs to be kept.
 */
package com.talrero.portal.event.dir;

import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * An event that originates when the group membership changes (i.e. a group gains or loses members). <br>
 * The events can be tracked using the listeners that can be added or
 * removed using the static methods from after the class
 * declaration.
 *
 */
public interface IDirGroupMembershipChangeEvent extends IDirPrincipalEvent
{
	/**
	 * Both lists are IDirPrincipalList, so a listener can compare the original members with the
	 * new ones to tell which principals joined or left.
	 */
	IDirPrincipalList getOriginalMembers();
	IDirPrincipalList getNewMembers();

	static class Listeners extends IEvent.Listeners
    {

        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirGroupMembershipChangeEvent.class);
            }

            Listener()
            {
                super(IDirGroupMembershipChangeEvent.class);
            }

            /**
             * The casts assume an IListener and an IDirGroupMembershipChangeEvent; any other type
             * throws ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirGroupMembershipChangeEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers by listener class, using an adapter with no bound callback; the matching
         * remove overload takes the same Class.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
        	add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }
        public static void remove(IListener listener)
        {
            remove(listener, IDirGroupMembershipChangeEvent.class);
        }
		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IDirGroupMembershipChangeEvent.class);
		}
    }

	public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
			SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirGroupMembershipChangeEvent.class);
            }

			/**
			 * This follows the same casting pattern but calls onSynchronousEvent, so a synchronous
			 * subscriber implements ISynchronousListener instead of IListener.
			 */
			@Override
			protected void onEvent(Object ev, Object listener)
            {
				((ISynchronousListener) listener).onSynchronousEvent((IDirGroupMembershipChangeEvent) ev);
            }
        }

		public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

		public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirGroupMembershipChangeEvent.class);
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
            remove(listener, IDirGroupMembershipChangeEvent.class, queue_name);
        }
    }

	public static interface IListener
    {
		public abstract void onEvent(IDirGroupMembershipChangeEvent ev);
    }

	public static interface ISynchronousListener
    {
		public abstract void onSynchronousEvent(IDirGroupMembershipChangeEvent ev);
    }

}
