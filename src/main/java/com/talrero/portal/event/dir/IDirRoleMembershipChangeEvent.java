/*
 * Declares the event raised when a role's members change, exposing the member list as it was
 * before the change and as it is after. As in the other event types here, the static helpers wrap
 * typed callbacks in adapters keyed to IDirRoleMembershipChangeEvent.class and register them as
 * plain, synchronous or queued listeners. Each adapter's onEvent casts the delivered objects and
 * calls the typed method.
 */
package com.talrero.portal.event.dir;

import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Indicates that a role's memberships have been updated.
 */
public interface IDirRoleMembershipChangeEvent extends IDirPrincipalEvent  {
	/**
	 * The event returns two whole lists rather than a delta, so a listener that needs the added or
	 * removed principals must work out the difference itself.
	 */
	public IDirPrincipalList getOriginalMembers();
	public IDirPrincipalList getNewMembers();
	
	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IDirRoleMembershipChangeEvent.class);
			}
			Listener() {
				super(IDirRoleMembershipChangeEvent.class);
			}

			/**
			 * The cast fails with a ClassCastException if the registry passes an object of another
			 * type.
			 */
			@Override protected void onEvent(final Object ev, final Object l) {
				((IListener) l).onEvent((IDirRoleMembershipChangeEvent) ev);
			}
		}

		public static void add(final IListener listener) {
			// This call is not recursive, since the adapter is not an IListener and so picks the
			// inherited add.
			Listeners.add(new Listener(listener));
		}
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// The adapter carries no callback here; the class handed to ClassEvListener takes its
			// place.
			Listeners.add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void remove(final IListener listener) {
			Listeners.remove(listener, IDirRoleMembershipChangeEvent.class);
		}
		public static void remove(final Class<?> cls_listener) {
			Listeners.remove(cls_listener, IDirRoleMembershipChangeEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(ISynchronousListener listener) {
				super(listener, IDirRoleMembershipChangeEvent.class);
			}

			@Override protected void onEvent(final Object ev, final Object l) {
				((ISynchronousListener) l).onSynchronousEvent((IDirRoleMembershipChangeEvent) ev);
			}
		}

		public static void add(final ISynchronousListener listener) {
			SynchronousListeners.add(new SynchronousListener(listener));
		}

		public static void remove(final ISynchronousListener listener) {
			SynchronousListeners.remove(listener, IDirRoleMembershipChangeEvent.class);
		}
	}

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(final IListener listener, String queue_name) {
      // The queue path shares the private Listeners.Listener adapter, which is reachable because
      // it is nested in the same interface.
      QueueListeners.add(new Listeners.Listener(listener), queue_name);
    }

    public static void remove(final IListener listener, String queue_name) {
      QueueListeners.remove(listener, IDirRoleMembershipChangeEvent.class, queue_name);
    }
  }

	public interface ISynchronousListener {
		public void onSynchronousEvent(IDirRoleMembershipChangeEvent event);
	}

	public interface IListener {
		public void onEvent(IDirRoleMembershipChangeEvent event);
	}
}
