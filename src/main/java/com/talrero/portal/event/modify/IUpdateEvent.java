package com.talrero.portal.event.modify;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * This event contains information about a modify(update) events.
 */
public interface IUpdateEvent extends IModifyEvent {

	/**
	 * ACTION_UNKNOWN is -1, outside the 0 to 7 range of real actions, so it never collides with
	 * one.
	 */
	public static final int ACTION_UNKNOWN = -1;
	/**
	 * Denotes an update event which is performed on properties.
	 */
	public static final int ACTION_PROPERTIES = 0;
	/**
	 * Denotes an update event which is performed on content.
	 */
	public static final int ACTION_CONTENT = 1;
	/**
	 * Denotes an update event which is performed on content check-out.
	 */
	public static final int ACTION_CHECKOUT = 2;
	/**
	 * Denotes an update event which is performed on content check-in.
	 */
	public static final int ACTION_CHECKIN = 3;
	/**
	 * Denotes an update event which is performed on item versioning.
	 */
	public static final int ACTION_ADDTOVERSIONING = 4;
	/**
	 * Denotes an update event which is performed on item undo check out.
	 */
	public static final int ACTION_UNDO_CHECKOUT = 5;
	/**
	 * Denotes an update event which is performed on item current version set.
	 */
	public static final int ACTION_SET_CURRENT_VERSION = 6;
	/**
	 * Denotes an update event which is performed on item removal from versioning.
	 */
	public static final int ACTION_REMOVE_FROM_VERSIONING = 7;

	/**
	 * Property name for the content size. Producers and readers must use this exact key.
	 */
	public static final String CONTENT_LENGTH_PROP = "contentLength";
	/**
	 * Get the action which the event represents.
	 * @return See the list of constants in this class.
	 */
	int getAction();

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IUpdateEvent.IListener listener) {
				// Registration is keyed by IUpdateEvent.class. IAddNoteEvent and
				// IWorkspaceUpdateEvent extend it, so by the add contract these listeners receive
				// those events too.
				super(listener, IUpdateEvent.class);
			}
			Listener() {
				// Template for instantiateOnEvent. ClassEvListener supplies the listener instance.
				super(IUpdateEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IUpdateEvent.IListener)listener).onEvent((IUpdateEvent)ev);
			}
		}

		/**
		 * Adds a listener of an object that implements an IListener interface. Will subsequently receive events as
		 * described by this interface and any of its parent interfaces. Be sure to call
		 * <code>IEvent.Listener.remove</code> when the listener should no longer receive events.
		 * This is functionally equivalent to adding a listener to all the parent event interfaces.
		 */
		public static void add(IUpdateEvent.IListener listener) {
			add(new IUpdateEvent.Listeners.Listener(listener));
		}
		/**
		 * Instantiates objects of the <code>cls_listener</code> type and add them as event listeners.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Class registrations are removed only through remove(Class).
			add(new BaseListeners.ClassEvListener(cls_listener, new IUpdateEvent.Listeners.Listener()));
		}
		/**
		 * Removes a listener of an object that implements an IListener interface.
		 * You must always call this method if add has been called.
		 * This is functionally equivalent to removing a listener from all the parent event interfaces.
		 */
		public static void remove(IUpdateEvent.IListener listener) {
			remove(listener, IUpdateEvent.class);
		}
		/**
		 * Removes the listener registered for the <code>cls_listener</code> type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IUpdateEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(IUpdateEvent.ISynchronousListener listener) {
				super(listener, IUpdateEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IUpdateEvent.ISynchronousListener)listener).onSynchronousEvent((IUpdateEvent)ev);
			}
		}

		public static void add(IUpdateEvent.ISynchronousListener listener) {
			add(new IUpdateEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(IUpdateEvent.ISynchronousListener listener) {
			remove(listener, IUpdateEvent.class);
		}
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IUpdateEvent.IListener listener, String queue_name) {
			// The queue_name used here must match on remove.
			add(new IUpdateEvent.Listeners.Listener(listener), queue_name);
		}
		public static void remove(IUpdateEvent.IListener listener, String queue_name) {
			remove(listener, IUpdateEvent.class, queue_name);
		}
	}

	public interface IListener {
		public void onEvent(IUpdateEvent ev);
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(IUpdateEvent ev);
	}
}
