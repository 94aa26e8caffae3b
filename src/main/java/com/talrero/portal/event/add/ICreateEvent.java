/*
 * Declares the add event for a newly created thing, exposing getCreatedID on top of IAddEvent,
 * with registries for plain, synchronous and queued subscribers. Subscribers are wrapped in
 * private adapters built with ICreateEvent.class. The adapter's onEvent casts the generic event
 * and target to ICreateEvent and the typed interface before calling the subscriber. Its nested
 * listener types hide those of IAddEvent, so ICreateEvent.IListener and IAddEvent.IListener are
 * unrelated types.
 */
package com.talrero.portal.event.add;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ICreateEvent extends IAddEvent
	{
	/**
	 * @return id of created thing
	 */
	IThingID getCreatedID();	
	
    public interface IListener
    	{
       	void onEvent(ICreateEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, ICreateEvent.class);
		    	}
		    
		    /**
		     * This adapter has no target and is used only by instantiateOnEvent.
		     */
		    Listener()
		    	{
		    	super(ICreateEvent.class);
		    	}		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((ICreateEvent)ev);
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
    		remove(listener, ICreateEvent.class);
    		}
		    
    	/**
    	 * Removes a class registered by instantiateOnEvent, passing it with ICreateEvent.class
    	 * rather than the ClassEvListener that instantiateOnEvent built.
    	 */
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, ICreateEvent.class);
			}		    
    		
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, ICreateEvent.class);
		    	}
		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((ICreateEvent)ev);
	    		}  		    
		    }
    
    	/**
    	 * Wraps the subscriber in a SynchronousListener tagged with ICreateEvent.class and hands
    	 * it to the inherited SynchronousListeners add.
    	 */
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, ICreateEvent.class);
    		}
		    
	    }
    
    public static class QueueListeners extends IEvent.QueueListeners
    	{
    	public static void add(IListener listener, String queue_name)
			{
			add(new Listeners.Listener(listener), queue_name);
			}
    		    	
    	/**
    	 * queue_name is passed through as given, together with the subscriber and
    	 * ICreateEvent.class, to the inherited remove.
    	 */
    	public static void remove(IListener listener, String queue_name)
			{
			remove(listener, ICreateEvent.class, queue_name);
			}
    		
    	}

    
    public interface ISynchronousListener
    	{
    	void onSynchronousEvent(ICreateEvent ev);
    	}    
	}
