/*
 * Defines a notifiable event that exposes a DifferenceEntry, with static registries for
 * subscribing to it in plain, synchronous or named-queue form. Subscribers are wrapped in private
 * adapters built with ISystemPropertyEvent.class. When the inherited IEvent machinery invokes an
 * adapter's onEvent, the adapter casts the event and target to their typed forms and calls the
 * subscriber. Removal hands the base the subscriber or class and the event class, not the adapter
 * that add created.
 */
package com.talrero.portal.event;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.util.obj.DifferenceEntry;

public interface ISystemPropertyEvent extends INotifiableEvent
	{
	DifferenceEntry getDifferenceEntry();
	
    public interface IListener
    	{
       	void onEvent(ISystemPropertyEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, ISystemPropertyEvent.class);
		    	}
		    
		    /**
		     * This adapter has no target subscriber; it is used only by instantiateOnEvent below,
		     * which pairs it with a listener class.
		     */
		    Listener()
		    	{
		    	super(ISystemPropertyEvent.class);
		    	}		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((ISystemPropertyEvent)ev);
	    		}  		    
		    }
    
    	public static void add(IListener listener)
    		{
    		add(new Listener(listener)); 		
    		}

    	public static void instantiateOnEvent(Class<?> cls_listener)
			{
			BaseListeners.ClassEvListener clev_l = new BaseListeners.ClassEvListener
				(cls_listener, new Listener());
			
			add(clev_l);
			}
    		
    	public static void remove(IListener listener)
    		{
    		remove(listener, ISystemPropertyEvent.class);
    		}
    		
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, ISystemPropertyEvent.class);
			}		    
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, ISystemPropertyEvent.class);
		    	}
		    				    
	    
			/**
			 * Calls onSynchronousEvent rather than onEvent, so a target registered here must
			 * implement ISynchronousListener; the cast throws ClassCastException for anything
			 * else.
			 */
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((ISystemPropertyEvent)ev);
	    		}  		    
		    }
    
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	/**
    	 * Passes the subscriber itself, not the wrapper that add created, together with the event
    	 * class to the inherited remove.
    	 */
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, ISystemPropertyEvent.class);
    		}
		    
	    }
    
    public static class QueueListeners extends IEvent.QueueListeners
    	{
    	public static void add(IListener listener, String queue_name)
			{
			add(new Listeners.Listener(listener), queue_name);
			}
    		    	
    	public static void remove(IListener listener, String queue_name)
			{
			remove(listener, ISystemPropertyEvent.class, queue_name);
			}
    		
    	}

    public interface ISynchronousListener
    	{
    	void onSynchronousEvent(ISystemPropertyEvent ev);
    	}  
	}
