/*
 * Declares a system event raised with the ID of the container whose rules changed, and offers
 * plain and synchronous listener registries for it. Adding a listener wraps it in a private
 * adapter tied to IRuleChangedEvent.class; removing passes the original listener or listener class
 * together with that class. The adapter's onEvent turns the untyped arguments from the inherited
 * registry back into the typed event and listener.
 */
package com.talrero.portal.event.rules;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IRuleChangedEvent extends ISystemEvent {
	public IThingID getRuleContainer ();
	
	public interface IListener {
		public void onEvent (IRuleChangedEvent ev);
	}
	public interface ISynchronousListener {
		public void onSynchronousEvent (IRuleChangedEvent ev);
	}
	public static class Listeners extends IEvent.Listeners {
		public static void add (IRuleChangedEvent.IListener listener) {
			add (new Listener (listener));
		}
		public static void remove (IRuleChangedEvent.IListener listener) {
			remove (listener, IRuleChangedEvent.class);
		}
		/**
		 * Class-based registration uses the no-argument adapter below, which is bound to the same
		 * event type as the instance adapter.
		 */
		public static void instantiateOnEvent (Class<?> cls_listener) {
			add (new BaseListeners.ClassEvListener (cls_listener, new Listener ()));
		}
		/**
		 * Undoes a class-based registration by handing the inherited registry the listener class
		 * together with IRuleChangedEvent.class, not an adapter.
		 */
		public static void remove (Class<?> cls_listener) {
			remove (cls_listener, IRuleChangedEvent.class);
		}
		
		private static class Listener extends IEvent.Listeners.Listener {
			Listener (IRuleChangedEvent.IListener listener) {
				super (listener, IRuleChangedEvent.class);
			}
			/**
			 * Bound to IRuleChangedEvent.class, like the instance constructor above.
			 */
			Listener () {
				super (IRuleChangedEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRuleChangedEvent.IListener)listener).onEvent ((IRuleChangedEvent)ev);
			}
		}
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add (IRuleChangedEvent.ISynchronousListener listener) {
			add (new SynchronousListener (listener));
		}
		public static void remove (IRuleChangedEvent.ISynchronousListener listener) {
			remove (listener, IRuleChangedEvent.class);
		}
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener (IRuleChangedEvent.ISynchronousListener listener) {
				super (listener, IRuleChangedEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IRuleChangedEvent.ISynchronousListener)listener).onSynchronousEvent ((IRuleChangedEvent)ev);
			}
		}
	}
}
