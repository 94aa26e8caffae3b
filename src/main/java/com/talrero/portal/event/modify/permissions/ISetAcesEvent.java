/*
 * Declares the event for setting or removing ACEs, which carries an action code and the principals
 * it applies to. It supplies plain, queued and synchronous registration helpers that mirror those
 * of IPermissionsEvent but are keyed on ISetAcesEvent.class. The nested IListener,
 * ISynchronousListener, Listeners and the other helpers hide the same-named members inherited from
 * IPermissionsEvent. Code in this interface, and callers who name ISetAcesEvent.Listeners,
 * therefore reach these versions. A registered adapter casts the raw event to ISetAcesEvent before
 * calling the typed callback.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.List;

/**
 * Event fired when setting/removing/changing ACes.
 */
public interface ISetAcesEvent extends IPermissionsEvent {
	/** Action which could not be recognized */
	int ACTION_UNKNOWN = -1;
	/** Action set */
	int ACTION_SET = 0;
	/** Action remove */
	int ACTION_REMOVE = 1;

	/**
	 * @return action which is executed on given ACes ({@link #ACTION_SET} or {@link #ACTION_REMOVE}).
	 */
	int getAction();

	/**
	 * The wildcard bound lets an implementation return a list of any IURI subtype. Callers can
	 * read its elements but cannot add to it, except null.
	 */
	List<? extends IURI> getPrincipalIds();

	interface IListener {
		void onEvent(ISetAcesEvent ev);
	}

	public static class Listeners extends IEvent.Listeners {
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// A class-based registration: the adapter made with the no-argument constructor
			// carries no listener, only ISetAcesEvent.class, and is paired with cls_listener.
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			remove(listener, ISetAcesEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ISetAcesEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ISetAcesEvent.class);
			}

			Listener() {
				super(ISetAcesEvent.class);
			}

			@Override
			protected void onEvent(Object ev, Object listener) {
				IListener li = (IListener) listener;
				li.onEvent((ISetAcesEvent) ev);

			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ISetAcesEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			// Queued delivery reuses the private plain adapter from Listeners, which this sibling
			// class can reach because both are nested in the same interface.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			// Removal needs the same queue name that was used on add, together with the caller's
			// listener and the event class.
			remove(listener, ISetAcesEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			remove(listener, ISetAcesEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, ISetAcesEvent.class);

			}

			@Override
			protected void onEvent(Object ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				li.onSynchronousEvent((ISetAcesEvent) ev);
			}
		}
	}
}
