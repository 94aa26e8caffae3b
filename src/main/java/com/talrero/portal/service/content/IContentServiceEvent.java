/*
 * Declares content service events, which carry a header map keyed by the HEADER constants. They
 * are received in three ways: Listeners for IListener, SynchronousListeners for
 * ISynchronousListener, and QueueListeners, which bind an IListener to a named queue. Each
 * registry wraps the listener in an adapter tagged with IContentServiceEvent.class whose onEvent
 * casts the event and listener back. Removal goes by the listener, or by the listener class,
 * together with that same tag.
 */
package com.talrero.portal.service.content;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.Map;

public interface IContentServiceEvent extends IEvent
{
	/**
	 * Keys into the getHeaders map; values are typed Object, so readers cast them.
	 */
	public static final String HEADER_URI = "uri";
	public static final String HEADER_ORIGFILE = "origfilename";
	public static final String HEADER_MIMETYPE_EXT = "mimetypeext";
	public static final String HEADER_CONTENTSERVICE_NAME = "contentservicename";
	public static final String HEADER_OPERATION = "operation";
	public static final String HEADER_THINGID = "thingID";
	public static final String HEADER_INSO_CONVERT = "insoConvert";
	public static final String HEADER_INSO_MIMETYPE = "mimeType";
	
	/**
	 * Operation codes for content service events, distinct from the ContentEvent operation codes.
	 */
	public static final int OPERATION_READ   = 1;
	public static final int OPERATION_WRITE  = 2;
	public static final int OPERATION_DELETE = 3;
	public static final int OPERATION_DELETE_ROOT = 4;
	
	public Map<String, Object> getHeaders();
	
	public static class Listeners extends IEvent.Listeners
	{
		private static class Listener extends IEvent.Listeners.Listener
		{
			Listener(IListener listener)
			{
				super(listener, IContentServiceEvent.class);
			}
			/**
			 * No-listener adapter used only for class-based registration by instantiateOnEvent.
			 */
			Listener()
			{
				super(IContentServiceEvent.class);
			}

			@Override
			protected void onEvent(Object ev, Object listener)
			{
				((IListener)listener).onEvent((IContentServiceEvent)ev);				
			}
		}

		public static void add(IListener listener)
		{
			add(new Listener(listener));
		}
		/**
		 * Registers a listener class instead of an instance, wrapped in
		 * BaseListeners.ClassEvListener with a no-listener adapter; undo it with remove(Class).
		 */
		public static void instantiateOnEvent(Class<?> cls_listener)
		{
			add(new BaseListeners.ClassEvListener((Class<?>)cls_listener, new Listener()));
		}
		public static void remove(IListener listener)
		{
			remove(listener, IContentServiceEvent.class);
		}
		public static void remove(Class<?> cls_listener)
		{
			remove(cls_listener, IContentServiceEvent.class);
		}
	}

	public interface IListener
	{
		public void onEvent(IContentServiceEvent ev);
	}
	
	public interface ISynchronousListener
	{
		public void onSynchronousEvent(IContentServiceEvent ev);
	}
	public static class SynchronousListeners extends IEvent.SynchronousListeners
	{		
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		{
			SynchronousListener(ISynchronousListener listener)
			{
				super(listener, IContentServiceEvent.class);
			}

			@Override
			protected void onEvent(Object ev, Object listener)
			{
				((ISynchronousListener)listener).onSynchronousEvent((IContentServiceEvent)ev);				
			}
		}		
		public static void add(ISynchronousListener listener)
		{
			add(new SynchronousListener(listener));
		}
		public static void remove(ISynchronousListener listener)
		{
			remove(listener, IContentServiceEvent.class);
		}
	}	
	/**
	 * Queue registration reuses the Listeners.Listener adapter, reachable here because both are
	 * nested in this interface; remove needs the same queue name used in add.
	 */
	public static class QueueListeners extends IEvent.QueueListeners
	{
		public static void add(IContentServiceEvent.IListener listener, String queue_name)
		{
			IEvent.QueueListeners.add( new IContentServiceEvent.Listeners.Listener(listener), queue_name);
		}
		public static void remove(IContentServiceEvent.IListener listener, String queue_name)
		{
			IEvent.QueueListeners.remove(listener, IContentServiceEvent.class, queue_name);
		}
	}
}
