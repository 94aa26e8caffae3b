/*
 * Declares a permission event that carries the new and the previous owner as IThingID values. It
 * supplies static helpers for plain, queued and synchronous listeners keyed on
 * ISetOwnerEvent.class. Registration wraps each typed callback in a private adapter passed to the
 * inherited IEvent registry. On delivery, the adapter casts the raw event to ISetOwnerEvent and
 * calls onEvent or onSynchronousEvent.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ISetOwnerEvent extends IPermissionsEvent {
	public IThingID getNewOwnerID();

	public IThingID getOldOwnerID();

	interface IListener {
		void onEvent(ISetOwnerEvent a_ev);
	}

	public static class Listeners extends IEvent.Listeners {
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Registers a listener class instead of an object, pairing it with an adapter that
			// holds only the event class.
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			remove(listener, ISetOwnerEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ISetOwnerEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ISetOwnerEvent.class);
			}

			Listener() {
				super(ISetOwnerEvent.class);
			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				IListener li = (IListener) listener;
				// The cast throws ClassCastException if this adapter ever receives an event that
				// is not an ISetOwnerEvent.
				li.onEvent((ISetOwnerEvent) a_ev);
			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ISetOwnerEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			// Queued listeners reuse the plain Listeners adapter, which is reachable here because
			// both classes are nested in this interface.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			remove(listener, ISetOwnerEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			remove(listener, ISetOwnerEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, ISetOwnerEvent.class);

			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				// Synchronous listeners go through this separate adapter, which calls
				// onSynchronousEvent rather than onEvent.
				li.onSynchronousEvent((ISetOwnerEvent) a_ev);
			}
		}
	}
}
