/*
 * Specialises the add event with getReferencedID, an IThingID alongside the added ID inherited
 * from IAddEvent, and supplies its own subscription registries. The nested IListener,
 * ISynchronousListener, Listeners, SynchronousListeners and QueueListeners hide the IAddEvent
 * types of the same name. Registrations here therefore use IAddReferenceEvent.class as their tag
 * and deliver IAddReferenceEvent to subscribers. Each adapter's onEvent downcasts the event and
 * the target before making the typed call.
 */
package com.talrero.portal.event.add;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IAddReferenceEvent extends IAddEvent
	{
	IThingID getReferencedID();	
	
    /**
     * Not a subtype of IAddEvent.IListener, so an object that implements only this interface
     * cannot be passed to IAddEvent.Listeners.add.
     */
    public interface IListener
    	{
       	void onEvent(IAddReferenceEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, IAddReferenceEvent.class);
		    	}
		    
		    Listener()
		    	{
		    	super(IAddReferenceEvent.class);
		    	}		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((IAddReferenceEvent)ev);
	    		}  		    
		    }
    
    	public static void add(IListener listener)
    		{
    		add(new Listener(listener)); 		
    		}

    	/**
    	 * The paired adapter casts its target to this file's IListener, so cls_listener should
    	 * implement IAddReferenceEvent.IListener.
    	 */
    	public static void instantiateOnEvent(Class<?> cls_listener)
			{
			BaseListeners.ClassEvListener clev_l = new BaseListeners.ClassEvListener
				(cls_listener, new Listener());
			
			add(clev_l);
			}
    		
    	public static void remove(IListener listener)
    		{
    		remove(listener, IAddReferenceEvent.class);
    		}
    		
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, IAddReferenceEvent.class);
			}		    
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, IAddReferenceEvent.class);
		    	}
		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((IAddReferenceEvent)ev);
	    		}  		    
		    }
    
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	/**
    	 * Passes the subscriber and IAddReferenceEvent.class to the inherited remove; the wrapper
    	 * created by add is not referenced.
    	 */
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, IAddReferenceEvent.class);
    		}
		    
	    }
    
    public static class QueueListeners extends IEvent.QueueListeners
    	{
    	/**
    	 * Uses the Listeners adapter for queued delivery, so queue subscribers implement
    	 * IListener, not ISynchronousListener.
    	 */
    	public static void add(IListener listener, String queue_name)
			{
			add(new Listeners.Listener(listener), queue_name);
			}
    		    	
    	public static void remove(IListener listener, String queue_name)
			{
			remove(listener, IAddReferenceEvent.class, queue_name);
			}
    		
    	}

    public interface ISynchronousListener
    	{
    	void onSynchronousEvent(IAddReferenceEvent ev);
    	}        
	}
