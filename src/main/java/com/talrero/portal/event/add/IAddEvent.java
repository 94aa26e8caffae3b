/*
 * Defines the event for an added thing, identified by getAddedID, and the static registries for
 * subscribing to it. It extends IPortal2ThingsEvent. Its subinterfaces in this package declare
 * their own nested listener types and registries with the same names, which hide these ones inside
 * them. Every add here wraps the subscriber in a private adapter tagged with IAddEvent.class,
 * whose onEvent casts back to IAddEvent and the typed subscriber. Removal passes the subscriber
 * together with IAddEvent.class.
 */
package com.talrero.portal.event.add;

import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IAddEvent extends IPortal2ThingsEvent
	{
	/**
	 * @return id of added thing
	 */
	IThingID getAddedID(); 
	
    public interface IListener
    	{
       	void onEvent(IAddEvent ev);
       	}

    public static class Listeners extends IEvent.Listeners
	    {
	    /**
	     * Bridges the untyped IEvent listener base, which sees only Object for both event and
	     * target, to this file's IListener.
	     */
	    private static class Listener extends IEvent.Listeners.Listener
		    {
		    Listener(IListener listener)
		    	{
		    	super(listener, IAddEvent.class);
		    	}
		    
		    Listener()
		    	{
		    	super(IAddEvent.class);
		    	}		    				    
	    
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((IListener)listener).onEvent((IAddEvent)ev);
	    		}  		    
		    }
    
    	public static void add(IListener listener)
    		{
    		add(new Listener(listener)); 		
    		}

    	/**
    	 * Registers cls_listener together with a Listener that has no target, wrapped in a
    	 * ClassEvListener, so no subscriber instance is needed at registration time.
    	 */
    	public static void instantiateOnEvent(Class<?> cls_listener)
			{
			BaseListeners.ClassEvListener clev_l = new BaseListeners.ClassEvListener
				(cls_listener, new Listener());
			
			add(clev_l);
			}
    		
    	public static void remove(IListener listener)
    		{
    		remove(listener, IAddEvent.class);
    		}
		    
    	public static void remove(Class<?> cls_listener)
			{
			remove(cls_listener, IAddEvent.class);
			}		    
	    }
    
    public static class SynchronousListeners extends IEvent.SynchronousListeners
	    {
	    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		    {
		    SynchronousListener(ISynchronousListener listener)
		    	{
		    	super(listener, IAddEvent.class);
		    	}
		    				    
	    
			/**
			 * The cast fails with ClassCastException if the target is not this interface's
			 * ISynchronousListener. IAddReferenceEvent.ISynchronousListener and
			 * ICreateEvent.ISynchronousListener are separate types and do not qualify.
			 */
			@Override
	    	protected void onEvent(final Object ev, final Object listener)
	    		{
	    		((ISynchronousListener)listener).onSynchronousEvent((IAddEvent)ev);
	    		}  		    
		    }
    
    	public static void add(ISynchronousListener listener)
    		{
    		add(new SynchronousListener(listener)); 		
    		}

    	    		
    	public static void remove(ISynchronousListener listener)
    		{
    		remove(listener, IAddEvent.class);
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
			remove(listener, IAddEvent.class, queue_name);
			}
    		
    	}
    
    public interface ISynchronousListener
    	{
    	void onSynchronousEvent(IAddEvent ev);
    	}    
	}
