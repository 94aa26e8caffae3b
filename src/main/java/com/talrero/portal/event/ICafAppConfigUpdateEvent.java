/*
 * Announces a change to an application's configuration, naming the affected keys, the user and the
 * application. It offers three ways to receive the change: a plain listener, a listener on a named
 * queue, and a synchronous listener with its own callback interface. Each registration wraps the
 * caller's object in a private adapter whose onEvent casts the untyped event and listener back to
 * their real types before calling them.
 */
package com.talrero.portal.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.Set;

public interface ICafAppConfigUpdateEvent extends IEvent{

	Set<String> getAffectedKeys();
	
	String getUserID();

	String getAppName();

	boolean includeLocal();

	interface IListener {
		void onEvent(ICafAppConfigUpdateEvent configUpdateEvent);
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ICafAppConfigUpdateEvent configUpdateEvent);
	}

	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ICafAppConfigUpdateEvent.class);
			}

			Listener() {
				super(ICafAppConfigUpdateEvent.class);
			}

			protected void onEvent(Object ev, Object listener) {
				((IListener) listener).onEvent((ICafAppConfigUpdateEvent) ev);
			}
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		/**
		 * Registers by class rather than by instance; the argument-free Listener carries only the
		 * event type and the cast-and-forward step.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener,
					new Listener()));
		}

		public static void remove(IListener listener) {
			remove(listener, ICafAppConfigUpdateEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ICafAppConfigUpdateEvent.class);
		}
	}

	class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, java.lang.String queue_name) {
			// Reuses the private Listeners.Listener adapter, which other nested classes of the
			// same interface may reach, so queued delivery calls IListener.onEvent the same way
			// direct delivery does.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, java.lang.String queue_name) {
			remove(listener, ICafAppConfigUpdateEvent.class, queue_name);
		}
	}

	class SynchronousListeners extends IEvent.SynchronousListeners {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
	    	SynchronousListener(ISynchronousListener listener) {
	    		super(listener, ICafAppConfigUpdateEvent.class);
	    	}
	    	
	    	protected void onEvent(Object ev, Object listener) {
	            ((ISynchronousListener)listener).onSynchronousEvent((ICafAppConfigUpdateEvent)ev);
	    	}
	    }
	    
	    public static void add(ISynchronousListener listener) {
	        add(new SynchronousListener(listener));
	    }

	    public static void remove(ISynchronousListener listener) {
	        remove(listener, ICafAppConfigUpdateEvent.class);
	    }
	}

}
