/*
 * Defines a removal event that carries the ID of the deleted item, with static registries for
 * three kinds of handler: plain, per named queue, and synchronous. Each add wraps the caller's
 * typed listener in a private adapter bound to IDeleteEvent.class and hands it to the inherited
 * registry. Each remove passes the raw listener and the class instead of an adapter. When the
 * registry fires, the adapter's onEvent casts the event and the stored listener back to their
 * IDeleteEvent types and calls the typed method.
 */
package com.talrero.portal.event.remove;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IDeleteEvent extends IRemoveEvent {
	public IThingID getDeletedID ();
	
	public interface IListener {
		public void onEvent (IDeleteEvent ev);
	}
	public interface ISynchronousListener {
		public void onSynchronousEvent (IDeleteEvent ev);
	}
	public static class Listeners extends IEvent.Listeners {
		public static void add (IDeleteEvent.IListener listener) {
			add (new Listener (listener));
		}
		public static void remove (IDeleteEvent.IListener listener) {
			remove (listener, IDeleteEvent.class);
		}
		public static void instantiateOnEvent (Class<?> cls_listener) {
			add (new BaseListeners.ClassEvListener (cls_listener, new Listener ()));
		}
		public static void remove (Class<?> cls_listener) {
			remove (cls_listener, IDeleteEvent.class);
		}
		
		private static class Listener extends IEvent.Listeners.Listener {
			Listener (IDeleteEvent.IListener listener) {
				super (listener, IDeleteEvent.class);
			}
			Listener () {
				super (IDeleteEvent.class);
			}
			/**
			 * Both casts assume this adapter is only ever given IDeleteEvent objects and
			 * IDeleteEvent.IListener instances; anything else throws ClassCastException here.
			 */
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IDeleteEvent.IListener)listener).onEvent ((IDeleteEvent)ev);
			}
		}
	}
	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add (IDeleteEvent.IListener listener, String queue_name) {
			// Reuses the private plain adapter, which is reachable because both classes are nested
			// in the same interface.
			add (new IDeleteEvent.Listeners.Listener (listener), queue_name);
		}
		public static void remove (IDeleteEvent.IListener listener, String queue_name) {
			remove (listener, IDeleteEvent.class, queue_name);
		}
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add (IDeleteEvent.ISynchronousListener listener) {
			add (new SynchronousListener (listener));
		}
		public static void remove (IDeleteEvent.ISynchronousListener listener) {
			remove (listener, IDeleteEvent.class);
		}
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener (IDeleteEvent.ISynchronousListener listener) {
				super (listener, IDeleteEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IDeleteEvent.ISynchronousListener)listener).onSynchronousEvent ((IDeleteEvent)ev);
			}
		}
	}
}
