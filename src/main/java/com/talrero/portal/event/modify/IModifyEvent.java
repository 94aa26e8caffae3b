package com.talrero.portal.event.modify;

import com.talrero.portal.event.IThingEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * This event contains information about a modify(update) events.
 */
public interface IModifyEvent extends IThingEvent {

	/**
	 * Gets the ID of the modified thing.
	 * @return The modified ID.
	 */
	IThingID getModifiedID();

	/**
	 * DifferenceMap holds what changed on getModifiedID. Listeners read it instead of reloading
	 * the thing.
	 */
	DifferenceMap getDifferenceMap();

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IModifyEvent.IListener listener) {
				// IModifyEvent is the parent of the update, note and cache events here. By the add
				// contract, listeners here also receive those subtypes.
				super(listener, IModifyEvent.class);
			}
			Listener() {
				// Template used by instantiateOnEvent. It has no listener of its own.
				super(IModifyEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IModifyEvent.IListener)listener).onEvent((IModifyEvent)ev);
			}
		}

		/**
		 * Adds a listener of an object that implements an IListener interface. Will subsequently receive events as
		 * described by this interface and any of its parent interfaces. Be sure to call
		 * <code>IEvent.Listener.remove</code> when the listener should no longer receive events.
		 * This is functionally equivalent to adding a listener to all the parent event interfaces.
		 */
		public static void add(IModifyEvent.IListener listener) {
			add(new IModifyEvent.Listeners.Listener(listener));
		}
		/**
		 * Instantiates objects of the <code>cls_listener</code> type and add them as event listeners.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Undo with remove(Class). The instance overload matches instance registrations only.
			add(new BaseListeners.ClassEvListener(cls_listener, new IModifyEvent.Listeners.Listener()));
		}
		/**
		 * Removes a listener of an object that implements an IListener interface.
		 * You must always call this method if add has been called.
		 * This is functionally equivalent to removing a listener from all the parent event interfaces.
		 */
		public static void remove(IModifyEvent.IListener listener) {
			remove(listener, IModifyEvent.class);
		}
		/**
		 * Removes the listener registered for the <code>cls_listener</code> type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IModifyEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(IModifyEvent.ISynchronousListener listener) {
				super(listener, IModifyEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IModifyEvent.ISynchronousListener)listener).onSynchronousEvent((IModifyEvent)ev);
			}
		}

		public static void add(IModifyEvent.ISynchronousListener listener) {
			add(new IModifyEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(IModifyEvent.ISynchronousListener listener) {
			remove(listener, IModifyEvent.class);
		}
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IModifyEvent.IListener listener, String queue_name) {
			// The queue_name given here must be repeated on remove to unregister.
			add(new IModifyEvent.Listeners.Listener(listener), queue_name);
		}
		public static void remove(IModifyEvent.IListener listener, String queue_name) {
			remove(listener, IModifyEvent.class, queue_name);
		}
	}

	public interface IListener {
		public void onEvent(IModifyEvent ev);
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(IModifyEvent ev);
	}
}
