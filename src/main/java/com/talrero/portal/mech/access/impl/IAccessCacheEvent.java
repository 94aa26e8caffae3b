package com.talrero.portal.mech.access.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * An event that can flush the associated resource from the access
 * Rights Cache.
 */

public interface IAccessCacheEvent extends IEvent {

    /**
        Unknown operation value. */
    public static final int UNKNOWN = -1;

    /**
        Flush all entries. */
    public static final int FLUSH_ALL = 0;

    /**
        Flush the selected thing ID. */
    public static final int FLUSH_THINGID = 1;

    /**
        Flush the selected user ID. */
    public static final int FLUSH_USERID = 2;


    /**
     * Get the item id of the item to be flushed.
     *
     * @return item id or null
     */
    public IThingID getThingID();


    /**
     * Get the user id of the user rights to be flushed.
     *
     * @return user id or null
     */
    public IThingID getUserID();


    /**
     * Get the operation flag that shows the cache flush operation.
     *
     * @return operation flag, see IAccessCacheEvent.*
     */
    public int getOperation();


    /**
     * The interface to implement to listen for events.
     */
    public interface IListener {

        /**
         * The encapsulated handling of an event.
         *
         * @param e the event to handle
         */
        public void onEvent(IAccessCacheEvent e);
    }


    /**
     * A class to fire events to their listeners.
     */
    public static class Listeners extends IEvent.Listeners {

        /**
         * The listener to fire the events to IListener classes.
         */
        private static class Listener extends IEvent.Listeners.Listener {

            /*
             * Constructor.
             *
             * @param l the event listener to fire events to
             */
            Listener(IListener l) {
                // Binds the listener to this event type so only IAccessCacheEvent instances are
                // passed to onEvent.
                super(l, IAccessCacheEvent.class);
            }

            /*
             * Constructor.
             */
            Listener() {
                // No listener instance here; used with a class listener that is created when an
                // event arrives.
                super(IAccessCacheEvent.class);
            }

            /*
             * Handle the event send to the listener from onEvent.
             *
             * @param e the event to handle
             * @param os the listener to send the event to
             */
            @Override
            protected void onEvent(Object e, Object os) {
                ((IListener)os).onEvent((IAccessCacheEvent)e);
            }
        }


        /**
         * Register an event listener.
         *
         * @param l the event listener object, must implement IListener
         */
        public static void add(IListener l) {
            add(new Listener(l));
        }


        /**
         * Register an event listener class.
         *
         * @param cls_listener the class to register for IListener callback
         */
        public static void instantiateOnEvent(Class<?> cls_listener) {
            // Registers a class whose instance is made to handle each event, instead of a live
            // listener object.
            add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }


        /**
         * Remove the event listener.
         *
         * @param l the listener instance to unregister
         */
        public static void remove(IListener l) {
            // Removal is keyed by both listener and event type, so a listener registered for other
            // events is untouched.
            remove(l, IAccessCacheEvent.class);
        }


        /**
         * Remove the event listener class.
         *
         * @param cls_listener the class to unregister for IListener callback
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, IAccessCacheEvent.class);
        }
    }
}
