/*
 * Describes a get of a URI by a user, and is both an INotifiableEvent and an ISuppressibleEvent.
 * It offers direct, synchronous and queued subscription. Direct and queued registration share the
 * private Listeners.Listener adapter, while synchronous registration uses its own adapter that
 * calls onSynchronousEvent instead of onEvent.
 */
package com.talrero.portal.event;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.event.ISuppressibleEvent;

public interface IGetEvent extends INotifiableEvent, ISuppressibleEvent {
	IThingID getUserID();
	
	IURI getURI();
	
	interface IListener {
		void onEvent(IGetEvent event);
	}
	
	interface ISynchronousListener {
		void onSynchronousEvent(IGetEvent event);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IGetEvent.class);
			}
			
			Listener() {
				super(IGetEvent.class);
			}
			
			/**
			 * The listener cast holds for adapters built by add, which accepts only an IListener;
			 * any other object reaching here would raise ClassCastException.
			 */
			protected void onEvent(Object ev, Object listener) {
				((IListener)listener).onEvent((IGetEvent)ev);
			}
		}
		
		public static void add(IListener listener) {
			add(new Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}
		
		public static void remove(IListener listener) {
			remove(listener, IGetEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IGetEvent.class);
		}
	}
	
	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(ISynchronousListener listener) {
	    		super(listener, IGetEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((ISynchronousListener)listener).onSynchronousEvent((IGetEvent)ev);
	    	}
	    }
	    
	    public static void add(ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    public static void remove(ISynchronousListener listener) {
	        remove(listener, IGetEvent.class);
	    }
	}
	
	class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, java.lang.String queue_name) {
			add(new Listeners.Listener(listener), queue_name);
		}
		
		/**
		 * Passes the queue name along with the listener and event class, mirroring the arguments
		 * given to add.
		 */
		public static void remove(IListener listener, java.lang.String queue_name) {
			remove(listener, IGetEvent.class, queue_name);
		}
	}
}
