/*
 * A system event that carries a purge-all flag and a list of thing ids to purge. Subscribers
 * register asynchronous listeners, by instance or by class, or synchronous listeners. The two
 * adapter classes differ only in which callback they invoke after casting the untyped event to
 * IPurgeRequestEvent.
 */
package com.talrero.portal.event;

import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IPurgeRequestEvent  extends ISystemEvent {
	boolean getPurgeAll();
	
	IThingIDList getThingsToPurge();
	
	interface IListener {
		void onEvent(IPurgeRequestEvent purgeReqEvent);
	}
	
	interface ISynchronousListener {
		void onSynchronousEvent(IPurgeRequestEvent purgeReqEvent);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IPurgeRequestEvent.IListener listener) {
				super(listener, IPurgeRequestEvent.class);
			}
			
			/**
			 * The argument-free constructor serves instantiateOnEvent, where
			 * BaseListeners.ClassEvListener is given the listener class and this adapter supplies
			 * the event type and the cast.
			 */
			Listener() {
				super(IPurgeRequestEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IPurgeRequestEvent.IListener)listener).onEvent((IPurgeRequestEvent)ev);
			}
		}
		
		public static void add(IPurgeRequestEvent.IListener listener) {
			add(new IPurgeRequestEvent.Listeners.Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IPurgeRequestEvent.Listeners.Listener()));
		}
		
		public static void remove(IPurgeRequestEvent.IListener listener) {
			remove(listener, IPurgeRequestEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPurgeRequestEvent.class);
		}
	}

	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	/**
	    	 * Typed to accept only IPurgeRequestEvent.ISynchronousListener, so the cast in onEvent
	    	 * holds for every adapter built through add.
	    	 */
	    	SynchronousListener(IPurgeRequestEvent.ISynchronousListener listener) {
	    		super(listener, IPurgeRequestEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((IPurgeRequestEvent.ISynchronousListener)listener).onSynchronousEvent((IPurgeRequestEvent)ev);
	    	}
	    }
	    
	    public static void add(IPurgeRequestEvent.ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    public static void remove(IPurgeRequestEvent.ISynchronousListener listener) {
	        remove(listener, IPurgeRequestEvent.class);
	    }
	}
}
