/*
 * Defines the event raised when a web space is added or removed, carrying the web space id and an
 * action code, plus two listener contracts and their static registries. Listeners wraps each
 * IListener in an adapter that casts the raw event and listener objects and calls onEvent.
 * SynchronousListeners does the same for ISynchronousListener, calling onSynchronousEvent. Removal
 * works by listener instance, or by listener class for the asynchronous side, and is always keyed
 * with this event's class.
 */
package com.talrero.portal.event.webspace;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IWebSpaceChangedEvent extends ISystemEvent {

	/**
	 * Action codes that getAction returns; ACTION_ADDED is 1 and ACTION_REMOVED is 2.
	 */
	public static final int ACTION_ADDED = 1;

	public static final int ACTION_REMOVED = 2;

	/**
	 * @return Returns the id of the web space
	 */
	public IThingID getWebSpace();

	/**
	 * @return add/remove
	 */
	public int getAction();

	public interface IListener {
		public abstract void onEvent(IWebSpaceChangedEvent roleExtendedEvent);
	}
	
	public interface ISynchronousListener {
		public abstract void onSynchronousEvent(IWebSpaceChangedEvent event);
	}

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {

			Listener(IWebSpaceChangedEvent.IListener listener) {
				super(listener, IWebSpaceChangedEvent.class);
			}

			/**
			 * Adapter with no listener instance, used only by instantiateOnEvent, which pairs it
			 * with a listener class instead.
			 */
			Listener() {
				super(IWebSpaceChangedEvent.class);
			}

			

			/**
			 * Casts both arguments without checks, so an event or listener of another type ends in
			 * ClassCastException.
			 */
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IWebSpaceChangedEvent.IListener) listener).onEvent((IWebSpaceChangedEvent) ev);
			}
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Registers a class rather than an instance, so it is removed through remove(Class)
			// rather than remove(IListener).
			IEvent.Listeners.add(new BaseListeners.ClassEvListener(cls_listener,new Listener()));
		}

		public static void remove(IListener listener) {
			remove(listener, IWebSpaceChangedEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IWebSpaceChangedEvent.class);
		}
	}
	
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(IWebSpaceChangedEvent.ISynchronousListener listener) {
				super(listener, IWebSpaceChangedEvent.class);
			}

			

			/**
			 * Same unchecked casts as the asynchronous adapter, but it dispatches to
			 * onSynchronousEvent.
			 */
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IWebSpaceChangedEvent.ISynchronousListener) listener).onSynchronousEvent((IWebSpaceChangedEvent) ev);
			}
		}

		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}
		
		public static void remove(ISynchronousListener listener) {
			remove(listener, IWebSpaceChangedEvent.class);
		}

	
	}

}
