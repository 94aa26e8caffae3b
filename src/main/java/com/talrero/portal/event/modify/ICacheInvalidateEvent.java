package com.talrero.portal.event.modify;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * This event signals that cached data should be invalidated.
 */
public interface ICacheInvalidateEvent extends IModifyEvent {

	/**
	 * This is the only action defined, so getAction currently has a single known value, 0.
	 */
	public static final int ACTION_INVALIDATE = 0;

	/**
	 * Gets the action which the event represents.
	 * @return See the list of constants in this class.
	 */
	int getAction();

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(ICacheInvalidateEvent.IListener listener) {
				// Registration is keyed by ICacheInvalidateEvent.class, so listeners also get
				// subinterface events through the parent-interface rule.
				super(listener, ICacheInvalidateEvent.class);
			}
			Listener() {
				// Template for instantiateOnEvent. The listener instance comes from
				// ClassEvListener.
				super(ICacheInvalidateEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((ICacheInvalidateEvent.IListener)listener).onEvent((ICacheInvalidateEvent)ev);
			}
		}

		/**
		 * Adds a listener of an object that implements an IListener interface. Will subsequently receive events as
		 * described by this interface and any of its parent interfaces. Be sure to call
		 * <code>IEvent.Listener.remove</code> when the listener should no longer receive events.
		 * This is functionally equivalent to adding a listener to all the parent event interfaces.
		 */
		public static void add(ICacheInvalidateEvent.IListener listener) {
			add(new ICacheInvalidateEvent.Listeners.Listener(listener));
		}
		/**
		 * Instantiates objects of the <code>cls_listener</code> type and add them as event listeners.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new ICacheInvalidateEvent.Listeners.Listener()));
		}
		/**
		 * Removes a listener of an object that implements an IListener interface.
		 * You must always call this method if add has been called.
		 * This is functionally equivalent to removing a listener from all the parent event interfaces.
		 */
		public static void remove(ICacheInvalidateEvent.IListener listener) {
			remove(listener, ICacheInvalidateEvent.class);
		}
		/**
		 * Removes the listener registered for the <code>cls_listener</code> type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ICacheInvalidateEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(ICacheInvalidateEvent.ISynchronousListener listener) {
				super(listener, ICacheInvalidateEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((ICacheInvalidateEvent.ISynchronousListener)listener).onSynchronousEvent((ICacheInvalidateEvent)ev);
			}
		}

		public static void add(ICacheInvalidateEvent.ISynchronousListener listener) {
			add(new ICacheInvalidateEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(ICacheInvalidateEvent.ISynchronousListener listener) {
			remove(listener, ICacheInvalidateEvent.class);
		}
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(ICacheInvalidateEvent.IListener listener, String queue_name) {
			// Queue registration reuses the pub-sub Listener wrapper. Remove with the same
			// queue_name.
			add(new ICacheInvalidateEvent.Listeners.Listener(listener), queue_name);
		}

		public static void remove(ICacheInvalidateEvent.IListener listener, String queue_name) {
			remove(listener, ICacheInvalidateEvent.class, queue_name);
		}
	}

	public interface IListener {
		public void onEvent(ICacheInvalidateEvent ev);
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(ICacheInvalidateEvent ev);
	}

}
