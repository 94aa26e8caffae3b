/*
 * Signals a component action such as register, unregister or reload, and carries the component's
 * name, configuration text, data URI and provider name. Subscribers choose asynchronous IListener
 * delivery or synchronous ISynchronousListener delivery. Each path has its own private adapter,
 * tied to IComponentEvent.class, that casts and forwards the event.
 */
package com.talrero.portal.event;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IComponentEvent extends INotifiableEvent {

	/**
	 * Actions are consecutive integers, not bit flags, so an action is a single value compared
	 * with == rather than a mask; ACTION_UNKNOWN (-1) lies outside the 0 to 2 range of the named
	 * actions.
	 */
	int ACTION_UNKNOWN              = -1;
	int ACTION_REGISTER_COMPONENT   = 0;
	int ACTION_UNREGISTER_COMPONENT = 1;
	int ACTION_RELOAD_COMPONENT     = 2;
	
	int getAction();
	String getComponentName();
	String getConfigElemText();
	IURI getComponentDataURI();
	String getComponentProviderName();
	
	interface IListener {
		void onEvent(IComponentEvent event);
	}
	
	interface ISynchronousListener {
		void onSynchronousEvent(IComponentEvent event);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IComponentEvent.class);
			}
			
			Listener() {
				super(IComponentEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IListener)listener).onEvent((IComponentEvent)ev);
			}
		}
		
		public static void add(IListener listener) {
			add(new Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}
		
		/**
		 * Removal is requested with the caller's own listener and the event class, because the
		 * adapter built in add is never returned to the caller.
		 */
		public static void remove(IListener listener) {
			remove(listener, IComponentEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IComponentEvent.class);
		}
	}
	
	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(ISynchronousListener listener) {
	    		super(listener, IComponentEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((ISynchronousListener)listener).onSynchronousEvent((IComponentEvent)ev);
	    	}
	    }
	    
	    public static void add(ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    public static void remove(ISynchronousListener listener) {
	        remove(listener, IComponentEvent.class);
	    }
	}
}
