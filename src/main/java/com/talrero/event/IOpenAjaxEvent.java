/*
 * Defines an event carrying a name and an arbitrary body, and lets callers register callbacks for
 * it with the plain and synchronous listener registries. Each static add wraps the caller's
 * callback in a private adapter bound to the IOpenAjaxEvent class and hands it to BaseListeners or
 * BaseSynchronousListeners. The adapter's onEvent override casts the event and forwards it to the
 * callback. Each remove takes the original callback together with the event class, so the same
 * callback object that was added must be passed to remove it.
 */
package com.talrero.event;

import com.talrero.caf.event.ICAFEvent;
import com.talrero.caf.event.INotifiableEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.BaseSynchronousListeners;
import com.talrero.rtl.event.IEvent;

/**
 * A simple event whose listeners receive the event name and body
 *
 */
public interface IOpenAjaxEvent extends INotifiableEvent 
{
	String getEventName();
    Object getEventBody();
    
    interface IListener {
        public void onEvent(IEvent event);
    }

    class Listeners extends IEvent.Listeners
    {        
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener, Class<? extends IEvent> eventClass)
            {
                // The double cast through the raw Class type lets the bounded event class be
                // passed to the superclass constructor.
                super(listener, (Class) eventClass);
            }
            
            Listener()
            {
                super(ICAFEvent.class);
            }           

            /**
             * Casts the raw event to IEvent and the stored callback to IListener; a callback of
             * another type would raise ClassCastException here.
             */
            protected void onEvent(Object event, Object listener)
            {
            	((IListener)listener).onEvent((IEvent) event);
            }
        }
        
        public static void add(IListener listener)
        {
            BaseListeners.add(new Listener(listener, (Class<? extends IEvent>) (Class) IOpenAjaxEvent.class));
        }
        
        public static void remove(IListener listener)
        {
            BaseListeners.remove(listener, IOpenAjaxEvent.class);
        }
        
    }
    
    interface ISynchronousListener {
        public void onSynchronousEvent(IEvent event);
    }
    
    class SynchronousListeners extends IEvent.SynchronousListeners
    {        
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener, Class<? extends IEvent> eventClass)
            {
                super(listener, (Class) eventClass);
            }
            
            /**
             * Forwards to onSynchronousEvent with the same casts as the plain listener adapter.
             */
            protected void onEvent(Object event, Object listener)
            {
            	((ISynchronousListener)listener).onSynchronousEvent((IEvent) event);
            }
        }
        
        public static void add(ISynchronousListener listener)
        {
            BaseSynchronousListeners.add(new SynchronousListener(listener, (Class<? extends IEvent>) (Class) IOpenAjaxEvent.class));
        }
        
        public static void remove(ISynchronousListener listener)
        {
            BaseSynchronousListeners.remove(listener, IOpenAjaxEvent.class);
        }
        
    }
    
}
