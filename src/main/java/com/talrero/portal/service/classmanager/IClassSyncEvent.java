/*
 * Declares the synchronous event fired for class group changes, with its listener interface and a
 * static registry. SynchronousListeners.add wraps each listener in an adapter tagged with
 * IClassSyncEvent.class. That adapter's onEvent casts the event and listener back before calling
 * onSynchronousEvent. Removal looks the listener up by the same class tag, so add and remove must
 * use the same listener object.
 */
package com.talrero.portal.service.classmanager;

import com.talrero.rtl.event.IEvent;

/**
 * Fires synchronously whenever a class group is reloaded/changed.
 */
public interface IClassSyncEvent extends IEvent
{
	String getGroupName();
	
	public interface ISynchronousListener
	{
		public void onSynchronousEvent(IClassSyncEvent ev);
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners
	{		
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		{
			SynchronousListener(ISynchronousListener listener)
			{
				super(listener, IClassSyncEvent.class);
			}

			@Override
			protected void onEvent(Object ev, Object listener)
			{
				((ISynchronousListener)listener).onSynchronousEvent((IClassSyncEvent)ev);				
			}
		}		
		public static void add(ISynchronousListener listener)
		{
			add(new SynchronousListener(listener));
		}
		public static void remove(ISynchronousListener listener)
		{
			remove(listener, IClassSyncEvent.class);
		}
	}
}
