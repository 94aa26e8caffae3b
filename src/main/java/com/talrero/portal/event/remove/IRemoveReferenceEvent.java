/*
 * Describes a removal event that adds a second ID, the referenced item, to the removed ID it
 * inherits from IRemoveEvent. Its nested registries follow the same pattern as the other removal
 * events. Typed listeners are wrapped in adapters bound to IRemoveReferenceEvent.class on add,
 * identified by listener and class on remove, and called back through a cast in the adapter's
 * onEvent.
 */
package com.talrero.portal.event.remove;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IRemoveReferenceEvent extends IRemoveEvent {
	public IThingID getReferencedID ();
	
	public interface IListener {
		public void onEvent (IRemoveReferenceEvent ev);
	}
	public interface ISynchronousListener {
		public void onSynchronousEvent (IRemoveReferenceEvent ev);
	}
	public static class Listeners extends IEvent.Listeners {
		public static void add (IRemoveReferenceEvent.IListener listener) {
			// A fresh adapter is made on every call, so adding the same listener twice creates two
			// distinct adapters; whether both stay registered is up to the inherited add.
			add (new Listener (listener));
		}
		public static void remove (IRemoveReferenceEvent.IListener listener) {
			remove (listener, IRemoveReferenceEvent.class);
		}
		public static void instantiateOnEvent (Class<?> cls_listener) {
			add (new BaseListeners.ClassEvListener (cls_listener, new Listener ()));
		}
		public static void remove (Class<?> cls_listener) {
			remove (cls_listener, IRemoveReferenceEvent.class);
		}
		
		private static class Listener extends IEvent.Listeners.Listener {
			Listener (IRemoveReferenceEvent.IListener listener) {
				super (listener, IRemoveReferenceEvent.class);
			}
			Listener () {
				super (IRemoveReferenceEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRemoveReferenceEvent.IListener)listener).onEvent ((IRemoveReferenceEvent)ev);
			}
		}
	}
	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add (IRemoveReferenceEvent.IListener listener, String queue_name) {
			add (new IRemoveReferenceEvent.Listeners.Listener (listener), queue_name);
		}
		public static void remove (IRemoveReferenceEvent.IListener listener, String queue_name) {
			remove (listener, IRemoveReferenceEvent.class, queue_name);
		}
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add (IRemoveReferenceEvent.ISynchronousListener listener) {
			add (new SynchronousListener (listener));
		}
		public static void remove (IRemoveReferenceEvent.ISynchronousListener listener) {
			remove (listener, IRemoveReferenceEvent.class);
		}
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener (IRemoveReferenceEvent.ISynchronousListener listener) {
				super (listener, IRemoveReferenceEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRemoveReferenceEvent.ISynchronousListener)listener).onSynchronousEvent ((IRemoveReferenceEvent)ev);
			}
		}
	}
}
