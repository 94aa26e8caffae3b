/*
 * Reports a set of updated class names and supports only synchronous listeners, with no
 * asynchronous or queued registration for this event. The private adapter binds the listener to
 * IClassUpdateEvent and casts each delivered event back before calling onSynchronousEvent.
 */
package com.talrero.portal.event;

import com.talrero.rtl.event.IEvent;

public interface IClassUpdateEvent extends IEvent {
	String[] getClassNames();
	
	interface ISynchronousListener {
		void onSynchronousEvent(IClassUpdateEvent event);
	}
	
	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(ISynchronousListener listener) {
	    		super(listener, IClassUpdateEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((ISynchronousListener)listener).onSynchronousEvent((IClassUpdateEvent)ev);
	    	}
	    }
	    
	    public static void add(ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }
	
	    public static void remove(ISynchronousListener listener) {
	        remove(listener, IClassUpdateEvent.class);
	    }
	}
}
