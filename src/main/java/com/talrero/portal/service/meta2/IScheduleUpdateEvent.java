/*
 * Describes a change to a schedule: the schedule ID it concerns and an int operation code. Its
 * Listeners registry wraps each IListener in a private adapter bound to
 * IScheduleUpdateEvent.class, so add, class-based instantiation and removal all key on that class.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IScheduleUpdateEvent extends IEvent
{
    /**
     * Operation codes for getOperation: OPERATION_CREATE is 1 and OPERATION_REMOVE is 2.
     */
    static public final int OPERATION_CREATE = 1;
    static public final int OPERATION_REMOVE = 2;
    
    IThingID getScheduleID();
    
    int getOperation();

    class Listeners extends IEvent.Listeners
    {
        static private class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener) { super(listener, IScheduleUpdateEvent.class); }
            Listener() { super(IScheduleUpdateEvent.class); }

            /**
             * The casts assume the registry delivers only this event type to IListener targets; a
             * mismatched event throws ClassCastException.
             */
            @Override protected void onEvent(Object event, Object listener)
            { ((IListener)listener).onEvent((IScheduleUpdateEvent)event); }
        }

        public static void add(IListener listener) 
        { add(new Listener(listener)); }

        /**
         * Pairs a listener class with an adapter built without an instance, the only use of the
         * no-argument constructor; remove(Class) undoes this by class.
         */
        public static void instantiateOnEvent(Class<?> cls_listener)
        { add(new BaseListeners.ClassEvListener(cls_listener, new Listener())); }

        public static void remove(IListener listener) 
        { remove(listener, IScheduleUpdateEvent.class); }

        public static void remove(Class<?> cls_listener)
        { remove(cls_listener, IScheduleUpdateEvent.class); }
    }

    interface IListener 
    {
        void onEvent(IScheduleUpdateEvent event);
    }
}
