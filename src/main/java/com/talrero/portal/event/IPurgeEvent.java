/*
 * Extends the portal event with the id of a parent thing. Subscribers can attach asynchronous
 * listeners, by instance or by class, or synchronous listeners. Both paths wrap the caller's
 * object in a private adapter bound to IPurgeEvent.class, which casts the event back and calls
 * onEvent or onSynchronousEvent respectively.
 */
package com.talrero.portal.event;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IPurgeEvent extends IPortalEvent {
	public IThingID getParentID();

	interface IListener {
		void onEvent(IPurgeEvent event);
	}

	interface ISynchronousListener {
		void onSynchronousEvent(IPurgeEvent event);
	}

	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IPurgeEvent.IListener listener) {
				super(listener, IPurgeEvent.class);
			}
			
			Listener() {
				super(IPurgeEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IPurgeEvent.IListener)listener).onEvent((IPurgeEvent)ev);
			}
		}
		
		public static void add(IPurgeEvent.IListener listener) {
			add(new IPurgeEvent.Listeners.Listener(listener));
		}
		
		/**
		 * Pairs the listener class with an argument-free adapter, which carries the event type and
		 * the cast but no listener instance of its own.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IPurgeEvent.Listeners.Listener()));
		}
		
		public static void remove(IPurgeEvent.IListener listener) {
			remove(listener, IPurgeEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPurgeEvent.class);
		}
	}

	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(IPurgeEvent.ISynchronousListener listener) {
	    		super(listener, IPurgeEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((IPurgeEvent.ISynchronousListener)listener).onSynchronousEvent((IPurgeEvent)ev);
	    	}
	    }
	    
	    public static void add(IPurgeEvent.ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    /**
	     * Removal is requested with the caller's listener and the event class, because add never
	     * hands the adapter back.
	     */
	    public static void remove(IPurgeEvent.ISynchronousListener listener) {
	        remove(listener, IPurgeEvent.class);
	    }
	}
}
