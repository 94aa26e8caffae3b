/*
 * Declares an event that carries a map of string headers and gives three ways to subscribe to it:
 * plain listeners, synchronous listeners and listeners on a named queue. Each add method wraps the
 * caller's typed listener in a private adapter tied to IInsoEvent.class and passes it to the
 * inherited add. On delivery, the adapter's onEvent casts the event and the listener back to their
 * typed forms and calls the typed callback. Removal passes the original listener or class together
 * with IInsoEvent.class, and for queues also the queue name used when adding.
 */
package com.talrero.portal.event.inso;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.Map;

public interface IInsoEvent extends IEvent {

	/**
	 * Header keys for getHeaders(); since the map holds only strings, a thing ID travels there as
	 * text.
	 */
	public String HEADER_URI = "uri";
	public String HEADER_MIMETYPE_EXT = "mimetypeext";
	public String HEADER_THINGID = "thingID";
	
	// -------------------------------------------------------------------------------
	// PubSub
	// -------------------------------------------------------------------------------

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IInsoEvent.IListener listener) {
				super(listener, IInsoEvent.class);
			}
			/**
			 * This constructor carries no listener instance; instantiateOnEvent pairs it with a
			 * listener class instead.
			 */
			Listener() {
				super(IInsoEvent.class);
			}
			/**
			 * Both casts throw ClassCastException if anything other than an IInsoEvent and an
			 * IListener arrives here.
			 */
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IInsoEvent.IListener)listener).onEvent((IInsoEvent)ev);
			}
		}

		public static void add(IInsoEvent.IListener listener) {
			add(new IInsoEvent.Listeners.Listener(listener));
		}

		/**
		 * Registers a class instead of an instance, through ClassEvListener; remove(Class) undoes
		 * it.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IInsoEvent.Listeners.Listener()));
		}
		
		public static void remove(IInsoEvent.IListener listener) {
			remove(listener, IInsoEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IInsoEvent.class);
		}
	}

	public static interface IListener {
		public void onEvent(IInsoEvent ev);
	}

	// -------------------------------------------------------------------------------
	// Observe
	// -------------------------------------------------------------------------------

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		/**
		 * Has no no-argument constructor, matching the absence of class-based registration for
		 * synchronous listeners.
		 */
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(IInsoEvent.ISynchronousListener listener) {
				super(listener, IInsoEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IInsoEvent.ISynchronousListener)listener).onSynchronousEvent((IInsoEvent)ev);
			}
		}

		public static void add(IInsoEvent.ISynchronousListener listener) {
			add(new IInsoEvent.SynchronousListeners.SynchronousListener(listener));
		}
		
		public static void remove(IInsoEvent.ISynchronousListener listener) {
			remove(listener, IInsoEvent.class);
		}
	}

	public static interface ISynchronousListener {
		public void onSynchronousEvent(IInsoEvent ev);
	}

	// -------------------------------------------------------------------------------
	// Queue
	// -------------------------------------------------------------------------------

	public static class QueueListeners extends IEvent.QueueListeners {
		/**
		 * Reuses the plain adapter and IListener, so a queued listener gets the same onEvent
		 * callback; only the queue name differs.
		 */
		public static void add(IInsoEvent.IListener listener, String queue_name) {
			add(new IInsoEvent.Listeners.Listener(listener), queue_name);
		}

		public static void remove(IInsoEvent.IListener listener, String queue_name) {
			remove(listener, IInsoEvent.class, queue_name);
		}
	}
	
	Map<String, String> getHeaders();
}
