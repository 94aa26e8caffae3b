/*
 * Declares a system event that reports an operation code, a status code and a DSN name, and lets
 * code subscribe to it through plain listeners only, either by instance or by class. Each
 * registration wraps the target in an adapter bound to IConnectionManagerEvent.class, whose
 * onEvent casts the event and the listener back to their typed forms.
 */
package com.talrero.portal.event.sql;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IConnectionManagerEvent extends ISystemEvent {
	public int getOperation ();
	public int getStatus ();
	public String getDSNName ();

	public interface IListener {
		public void onEvent (IConnectionManagerEvent ev);
	}
	public static class Listeners extends IEvent.Listeners {
		public static void add (IConnectionManagerEvent.IListener listener) {
			add (new Listener (listener));
		}
		/**
		 * Removal is keyed on the caller's listener, not on the adapter that add created.
		 */
		public static void remove (IConnectionManagerEvent.IListener listener) {
			remove (listener, IConnectionManagerEvent.class);
		}
		public static void instantiateOnEvent (Class<?> cls_listener) {
			add (new BaseListeners.ClassEvListener (cls_listener, new Listener ()));
		}
		public static void remove (Class<?> cls_listener) {
			remove (cls_listener, IConnectionManagerEvent.class);
		}
		
		private static class Listener extends IEvent.Listeners.Listener {
			Listener (IConnectionManagerEvent.IListener listener) {
				super (listener, IConnectionManagerEvent.class);
			}
			Listener () {
				super (IConnectionManagerEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IConnectionManagerEvent.IListener)listener).onEvent ((IConnectionManagerEvent)ev);
			}
		}
	}
}
