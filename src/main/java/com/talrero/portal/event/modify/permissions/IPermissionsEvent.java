/*
 * Defines the shared base for permission-change events and the static helpers that register typed
 * callbacks for it. The base's only own accessor reports whether the change is recursive. There
 * are three ways to register: plain, on a named queue, and synchronous. Each helper wraps the
 * caller's callback in a private adapter bound to IPermissionsEvent.class and hands it to the
 * matching registry inherited from IEvent. When that registry later calls the adapter, it casts
 * the raw event and listener back and invokes the typed method.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.portal.event.modify.IModifyEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IPermissionsEvent extends IModifyEvent {
	public boolean isRecursive();

	interface IListener {
		void onEvent(IPermissionsEvent a_ev);
	}

	public static class Listeners extends IEvent.Listeners {
		/**
		 * Registers by class rather than by instance. The adapter is built with no target, so it
		 * carries only the event class, and the ClassEvListener pairs it with cls_listener.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			// Removal hands the registry the caller's own listener object, not the adapter that
			// add created, together with the event class.
			remove(listener, IPermissionsEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPermissionsEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IPermissionsEvent.class);
			}

			Listener() {
				super(IPermissionsEvent.class);
			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				// Both casts throw ClassCastException if the adapter is ever handed an event or
				// listener of another type.
				IListener li = (IListener) listener;
				li.onEvent((IPermissionsEvent) a_ev);
			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(IPermissionsEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			// Reuses the plain Listeners adapter, so a queued listener is reached through the same
			// onEvent cast, and queue_name is passed on to choose the queue.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			remove(listener, IPermissionsEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			remove(listener, IPermissionsEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, IPermissionsEvent.class);

			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				li.onSynchronousEvent((IPermissionsEvent) a_ev);
			}
		}
	}
}
