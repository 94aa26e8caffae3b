/*
 * Declares a permission event that adds one boolean, isAnonymous, to the inherited recursive flag.
 * It supplies the same three kinds of registration helpers as its parent, keyed on
 * ISetAnonymousEvent.class. Plain and queued registrations share one private adapter, which casts
 * the raw event before calling IListener.onEvent. Synchronous registrations use a separate adapter
 * that calls onSynchronousEvent instead.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ISetAnonymousEvent extends IPermissionsEvent {
	public boolean isAnonymous();

	interface IListener {
		void onEvent(ISetAnonymousEvent a_ev);
	}

	public static class Listeners extends IEvent.Listeners {
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Pairs cls_listener with an adapter built without a target, so this registration
			// names a class, not an instance.
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			remove(listener, ISetAnonymousEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ISetAnonymousEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ISetAnonymousEvent.class);
			}

			Listener() {
				super(ISetAnonymousEvent.class);
			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				IListener li = (IListener) listener;
				// The cast to ISetAnonymousEvent throws ClassCastException if the adapter receives
				// any other event type.
				li.onEvent((ISetAnonymousEvent) a_ev);
			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ISetAnonymousEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			remove(listener, ISetAnonymousEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			// Hands the registry the caller's own synchronous listener object rather than the
			// adapter made by add, together with the event class.
			remove(listener, ISetAnonymousEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, ISetAnonymousEvent.class);

			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				li.onSynchronousEvent((ISetAnonymousEvent) a_ev);
			}
		}
	}
}
