/*
 * Defines the event raised when a task's tags are added, removed or updated, carrying the task
 * URI, the operation code and the old and new tag strings. Its nested registries wrap typed
 * listeners in adapters so that the shared IEvent machinery can deliver this event to ordinary,
 * queue-bound or synchronous listeners.
 */
package com.talrero.portal.service.socialbpm.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ITaskTagEvent extends IEvent{
	public static final String QUEUE_NAME = "com.talrero.portal.task.queue";
	
	/**
	 * Values returned by getOperation; a consumer switches on them to tell which of the old and
	 * new tag strings is meaningful.
	 */
	public static final int OPERATION_TAG_ADDED = 1;
	public static final int OPERATION_TAG_REMOVED = 2;
	public static final int OPERATION_TAG_UPDATED = 3;
	
	public IURI getTaskURI();
	public int getOperation();
	public String getOldTags();
	public String getNewTags();
	
	public static interface IListener{
		public void onEvent(ITaskTagEvent ev);
	}
	
	public static interface ISynchronousListener{
		public void onSynchronousEvent(ITaskTagEvent ev);
	}
	
	public static class Listeners extends IEvent.Listeners {
		
		private static class Listener extends IEvent.Listeners.Listener{
			Listener(IListener l){
				super(l, ITaskTagEvent.class);
			}
			Listener(){
				super(ITaskTagEvent.class);
			}
			/**
			 * Bridges the untyped dispatch signature to the typed callback; the casts succeed only
			 * when the listener implements IListener and the event is an ITaskTagEvent.
			 */
			protected void onEvent(Object ev, Object l){
				((IListener)l).onEvent((ITaskTagEvent)ev);
			}
			
		}
		public static void add(IListener l){
			add(new Listeners.Listener(l));
		}
		
		/**
		 * Registers a listener class rather than an instance, pairing it with the argument-free
		 * adapter that holds no listener object of its own.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new Listeners.Listener()));	
		}

		public static void remove(IListener l){
			remove(l, ITaskTagEvent.class);
		}

		public static void remove(Class<?> cls_listener){
			remove(cls_listener, ITaskTagEvent.class);
		}
	}	
	
	public static class QueueListeners extends IEvent.QueueListeners {
		
		public static void add(IListener listener, String queue_name) 
		{
			// Reuses the private adapter from Listeners, which nested classes of the same
			// interface may reach, so queued delivery calls the same onEvent callback.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name)
		{
			remove(listener, ITaskTagEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
	
		protected static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(ISynchronousListener l){
				super(l, ITaskTagEvent.class);
			}
			
			/**
			 * Lets subclasses pass a different event interface, although the inherited onEvent
			 * below still casts to ITaskTagEvent.
			 */
			protected SynchronousListener(Object l, Class<?> itf_event){
				super(l, itf_event);
			}
			
			protected void onEvent(Object ev, Object l){
				((ISynchronousListener)l).onSynchronousEvent((ITaskTagEvent)ev);
			}
		}
		
		public static void add(ISynchronousListener l){
			add(new SynchronousListener(l));
		}
		public static void remove(ISynchronousListener l){
			remove(l, ITaskTagEvent.class);
		}
	}
}
