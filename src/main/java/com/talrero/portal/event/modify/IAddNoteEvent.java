package com.talrero.portal.event.modify;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * This event contains information about an add note event.
 */
public interface IAddNoteEvent extends IUpdateEvent {

	/**
	 * The meaning comes from the producer. Consult it rather than assuming true on every delivered
	 * event.
	 */
	boolean wasAdded();

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IAddNoteEvent.IListener listener) {
				// Registration is keyed by IAddNoteEvent.class. Per the add contract, this also
				// delivers events of any subinterface.
				super(listener, IAddNoteEvent.class);
			}
			Listener() {
				// This no-listener form exists only for instantiateOnEvent, where ClassEvListener
				// supplies the listener.
				super(IAddNoteEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IAddNoteEvent.IListener)listener).onEvent((IAddNoteEvent)ev);
			}
		}

		/**
		 * Adds a listener of an object that implements an IListener interface. Will subsequently receive events as
		 * described by this interface and any of its parent interfaces. Be sure to call
		 * <code>IEvent.Listener.remove</code> when the listener should no longer receive events.
		 * This is functionally equivalent to adding a listener to all the parent event interfaces.
		 */
		public static void add(IAddNoteEvent.IListener listener) {
			add(new IAddNoteEvent.Listeners.Listener(listener));
		}
		/**
		 * Instantiates objects of the <code>cls_listener</code> type and add them as event listeners.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Pair this with remove(Class) for cleanup. The instance overload will not find a
			// class registration.
			add(new BaseListeners.ClassEvListener(cls_listener, new IAddNoteEvent.Listeners.Listener()));
		}
		/**
		 * Removes a listener of an object that implements an IListener interface.
		 * You must always call this method if add has been called.
		 * This is functionally equivalent to removing a listener from all the parent event interfaces.
		 */
		public static void remove(IAddNoteEvent.IListener listener) {
			remove(listener, IAddNoteEvent.class);
		}
		/**
		 * Removes the listener registered for the <code>cls_listener</code> type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IAddNoteEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(IAddNoteEvent.ISynchronousListener listener) {
				super(listener, IAddNoteEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IAddNoteEvent.ISynchronousListener)listener).onSynchronousEvent((IAddNoteEvent)ev);
			}
		}

		public static void add(IAddNoteEvent.ISynchronousListener listener) {
			add(new IAddNoteEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(IAddNoteEvent.ISynchronousListener listener) {
			remove(listener, IAddNoteEvent.class);
		}
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IAddNoteEvent.IListener listener, String queue_name) {
			// The queue_name given here must match the name used on remove, or the registration
			// remains.
			add(new IAddNoteEvent.Listeners.Listener(listener), queue_name);
		}

		public static void remove(IAddNoteEvent.IListener listener, String queue_name) {
			remove(listener, IAddNoteEvent.class, queue_name);
		}
	}

	public interface IListener {
		public void onEvent(IAddNoteEvent ev);
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(IAddNoteEvent ev);
	}
}
