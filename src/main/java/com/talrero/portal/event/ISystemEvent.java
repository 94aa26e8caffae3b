/*
 * Declares an event that carries a user ID, plus static registries for subscribing to it. Each
 * subscriber interface is wrapped in a private adapter tagged with ISystemEvent.class. The
 * adapter's onEvent casts the generic event and listener back to their typed forms before calling
 * the subscriber. Listeners, SynchronousListeners and QueueListeners each hand these adapters to
 * the matching IEvent base registry. Removal passes the original subscriber object and the event
 * class, not the adapter.
 */
package com.talrero.portal.event;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ISystemEvent extends IEvent
	{
	IThingID getUserID();
	
    public interface IListener
    	{
       	void onEvent(ISystemEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, ISystemEvent.class);
		    	}
		    
		    Listener()
		    	{
		    	super(ISystemEvent.class);
		    	}		    				    
	    
			/**
			 * Both casts assume only ISystemEvent instances and IListener targets reach this
			 * adapter; any other type throws ClassCastException.
			 */
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((ISystemEvent)ev);
	    		}  		    
		    }
    
    	public static void add(IListener listener)
    		{
    		add(new Listener(listener)); 		
    		}

    	/**
    	 * Registers a class instead of an instance: the ClassEvListener pairs it with a Listener
    	 * that has no target, so the same cast-and-call dispatch in onEvent is reused.
    	 */
    	public static void instantiateOnEvent(Class<?> cls_listener)
			{
			BaseListeners.ClassEvListener clev_l = new BaseListeners.ClassEvListener
				(cls_listener, new Listener());
			
			add(clev_l);
			}
    		
    	public static void remove(IListener listener)
    		{
    		remove(listener, ISystemEvent.class);
    		}
    		
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, ISystemEvent.class);
			}		    
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, ISystemEvent.class);
		    	}
		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((ISystemEvent)ev);
	    		}  		    
		    }
    
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, ISystemEvent.class);
    		}
		    
	    }
    
    public static class QueueListeners extends IEvent.QueueListeners
    	{
    	/**
    	 * Reuses the private Listeners.Listener adapter, which is reachable here because both are
    	 * nested in the same interface, so queued subscribers implement IListener. The queue name
    	 * is passed through unchanged to the base.
    	 */
    	public static void add(IListener listener, String queue_name)
			{
			add(new Listeners.Listener(listener), queue_name);
			}
    		    	
    	public static void remove(IListener listener, String queue_name)
			{
			remove(listener, ISystemEvent.class, queue_name);
			}
    		
    	}

    public interface ISynchronousListener
    	{
    	void onSynchronousEvent(ISystemEvent ev);
    	}    
	}
