/*
 * Provides the subscription plumbing for an event type that extends IPortalEvent and adds no
 * accessors of its own. Three static registries cover plain, synchronous and named-queue delivery.
 * Each add wraps the typed subscriber in a private adapter carrying IThingEvent.class. Each
 * adapter's onEvent downcasts both the event object and the stored target before invoking the
 * subscriber method. The nested IListener and ISynchronousListener belong to IThingEvent and
 * receive IThingEvent in their callbacks.
 */
package com.talrero.portal.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IThingEvent extends IPortalEvent
	{
    public interface IListener
    	{
       	void onEvent(IThingEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, IThingEvent.class);
		    	}
		    
		    Listener()
		    	{
		    	super(IThingEvent.class);
		    	}		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((IThingEvent)ev);
	    		}  		    
		    }
    
    	public static void add(IListener listener)
    		{
    		add(new Listener(listener)); 		
    		}

    	public static void instantiateOnEvent(Class<?> cls_listener)
			{
			// cls_listener must name a type that implements IListener, since the paired adapter's
			// onEvent casts its target to IListener.
			BaseListeners.ClassEvListener clev_l = new BaseListeners.ClassEvListener
				(cls_listener, new Listener());
			
			add(clev_l);
			}
    		
    	public static void remove(IListener listener)
    		{
    		remove(listener, IThingEvent.class);
    		}
    		
    	/**
    	 * Removes a class registered via instantiateOnEvent, passing the class and
    	 * IThingEvent.class rather than an instance.
    	 */
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, IThingEvent.class);
			}		    
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, IThingEvent.class);
		    	}
		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((IThingEvent)ev);
	    		}  		    
		    }
    
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, IThingEvent.class);
    		}
		    
	    }
    
    public static class QueueListeners extends IEvent.QueueListeners
    	{
    	public static void add(IListener listener, String queue_name)
			{
			add(new Listeners.Listener(listener), queue_name);
			}
    		    	
    	/**
    	 * Passes the original subscriber, the event class and the queue name to the inherited
    	 * remove; the adapter built by add is not referenced.
    	 */
    	public static void remove(IListener listener, String queue_name)
			{
			remove(listener, IThingEvent.class, queue_name);
			}
    		
    	}

    
    public interface ISynchronousListener 
    	{
    	void onSynchronousEvent(IThingEvent ev);
    	}    
	}
