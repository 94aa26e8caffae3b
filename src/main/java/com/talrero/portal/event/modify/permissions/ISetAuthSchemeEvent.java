/*
 * Declares a permission event whose own accessor returns the authentication scheme as a String.
 * Its static helpers register plain, queued or synchronous callbacks keyed on
 * ISetAuthSchemeEvent.class. Each helper wraps the callback in a private adapter that records the
 * event class and passes it to the inherited IEvent registry. When invoked, the adapter casts the
 * untyped event and listener back to their typed forms and calls the matching method.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ISetAuthSchemeEvent extends IPermissionsEvent {
	public String getAuthScheme();

	interface IListener {
		void onEvent(ISetAuthSchemeEvent a_ev);
	}

	public static class Listeners extends IEvent.Listeners {
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Class-based registration: the targetless adapter supplies only the event class, and
			// ClassEvListener binds it to cls_listener.
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			remove(listener, ISetAuthSchemeEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ISetAuthSchemeEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ISetAuthSchemeEvent.class);
			}

			Listener() {
				super(ISetAuthSchemeEvent.class);
			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				IListener li = (IListener) listener;
				// Both casts fail with ClassCastException if the registry passes a listener or
				// event of another type.
				li.onEvent((ISetAuthSchemeEvent) a_ev);
			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ISetAuthSchemeEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			// The queued path wraps the listener in the same adapter as plain registration and
			// adds the queue name.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			remove(listener, ISetAuthSchemeEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			// Passes the original listener and the event class instead of the adapter created in
			// add.
			remove(listener, ISetAuthSchemeEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, ISetAuthSchemeEvent.class);

			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				li.onSynchronousEvent((ISetAuthSchemeEvent) a_ev);
			}
		}
	}
}
