/*
 * Declares the general removal event, whose one accessor returns the removed item's ID, together
 * with its listener registries; IDeleteEvent and IRemoveReferenceEvent build on it. Plain, queued
 * and synchronous handlers are each registered through a static add that wraps them in an adapter
 * bound to IRemoveEvent.class. They are withdrawn through a remove that receives the original
 * listener and that class.
 */
package com.talrero.portal.event.remove;

import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IRemoveEvent extends IPortal2ThingsEvent {
	public IThingID getRemovedID ();
	
	public interface IListener {
		public void onEvent (IRemoveEvent ev);
	}
	public interface ISynchronousListener {
		public void onSynchronousEvent (IRemoveEvent ev);
	}
	public static class Listeners extends IEvent.Listeners {
		public static void add (IRemoveEvent.IListener listener) {
			add (new Listener (listener));
		}
		public static void remove (IRemoveEvent.IListener listener) {
			remove (listener, IRemoveEvent.class);
		}
		/**
		 * Registers a listener class instead of an instance, pairing it with the no-argument
		 * adapter, which holds no listener but is bound to the same event class.
		 */
		public static void instantiateOnEvent (Class<?> cls_listener) {
			add (new BaseListeners.ClassEvListener (cls_listener, new Listener ()));
		}
		public static void remove (Class<?> cls_listener) {
			remove (cls_listener, IRemoveEvent.class);
		}
		
		private static class Listener extends IEvent.Listeners.Listener {
			Listener (IRemoveEvent.IListener listener) {
				super (listener, IRemoveEvent.class);
			}
			Listener () {
				super (IRemoveEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRemoveEvent.IListener)listener).onEvent ((IRemoveEvent)ev);
			}
		}
	}
	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add (IRemoveEvent.IListener listener, String queue_name) {
			// The queue registry reuses the plain adapter, so queued handlers are called through
			// the same cast as unqueued ones; queue_name is passed through unchanged.
			add (new IRemoveEvent.Listeners.Listener (listener), queue_name);
		}
		public static void remove (IRemoveEvent.IListener listener, String queue_name) {
			remove (listener, IRemoveEvent.class, queue_name);
		}
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add (IRemoveEvent.ISynchronousListener listener) {
			add (new SynchronousListener (listener));
		}
		public static void remove (IRemoveEvent.ISynchronousListener listener) {
			remove (listener, IRemoveEvent.class);
		}
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener (IRemoveEvent.ISynchronousListener listener) {
				super (listener, IRemoveEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRemoveEvent.ISynchronousListener)listener).onSynchronousEvent ((IRemoveEvent)ev);
			}
		}
	}
}
