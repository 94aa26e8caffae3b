/*
 * Defines metadata events that carry an int event ID and can act on a metadata context, plus two
 * registries: Listeners routes events to IListener.onEvent and SynchronousListeners to
 * ISynchronousListener.onSynchronousEvent. Each registry wraps the caller's listener in a private
 * adapter bound to IMetaEvent.class, and removal is keyed by that same class.
 */
package com.talrero.portal.service.meta2;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IMetaEvent extends IEvent
{
    int getEventID();

    void setEventID(int eventID);

    /**
     * Lets the event run its own logic against a given context, apart from the listener dispatch
     * below.
     */
    void onEvent(IMetaContext context);
    
    class Listeners extends IEvent.Listeners
    {
        static private class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener) { super(listener, IMetaEvent.class); }
            /**
             * The no-argument form carries no listener instance; its only use is in
             * instantiateOnEvent, which pairs it with a listener class instead.
             */
            Listener() { super(IMetaEvent.class); }

            /**
             * The casts assume the registry hands this adapter only IMetaEvent instances and
             * IListener targets; anything else throws ClassCastException here.
             */
            @Override protected void onEvent(Object event, Object listener)
            { ((IListener)listener).onEvent((IMetaEvent)event); }
        }

        public static void add(IListener listener) 
        { add(new Listener(listener)); }

        public static void instantiateOnEvent(Class<?> cls_listener)
        { add(new BaseListeners.ClassEvListener(cls_listener, new Listener())); }

        public static void remove(IListener listener) 
        { remove(listener, IMetaEvent.class); }

        /**
         * Removes by listener class rather than by instance, the counterpart to
         * instantiateOnEvent.
         */
        public static void remove(Class<?> cls_listener)
        { remove(cls_listener, IMetaEvent.class); }
    }
    
    interface IListener 
    {
        void onEvent(IMetaEvent event);
    }

    /**
     * Follows the same adapter pattern as Listeners, but on IEvent.SynchronousListeners, and
     * offers no class-based registration or removal.
     */
    class SynchronousListeners extends IEvent.SynchronousListeners
    {
        static private class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener) 
            { super(listener, IMetaEvent.class); }

            @Override protected void onEvent(Object event, Object listener)
            { ((ISynchronousListener)listener).onSynchronousEvent((IMetaEvent)event); }
        }

        public static void add(ISynchronousListener listener) 
        { add(new SynchronousListener(listener)); }

        public static void remove(ISynchronousListener listener) 
        { remove(listener, IMetaEvent.class); }
    }
    
    interface ISynchronousListener 
    {
        void onSynchronousEvent(IMetaEvent event);
    }
}
