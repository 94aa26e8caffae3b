package com.talrero.portal.service.notification.delivery;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * The parent of all IEvents related to source notifications. This event has no data.
 */
public interface INotificationSourceEvent extends IEvent
{
    /**
     * Utilities for adding or removing listeners for notification events.
     */
    class Listeners extends IEvent.Listeners
    {
        /**
         * Listener class for notification source events.
         */
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener( IListener listener )
            {
                super( listener, INotificationSourceEvent.class );
            }

            /**
             * Used only by instantiateOnEvent, where a listener class is supplied instead of an
             * instance.
             */
            Listener()
            {
                super( INotificationSourceEvent.class );
            }

            /**
             * Digest and subscription delivery events are subtypes, so they also satisfy this
             * cast. The listener must be an INotificationSourceEvent.IListener.
             */
            @Override
            protected void onEvent( Object ev, Object listener )
            {
                ((IListener) listener).onEvent( ( INotificationSourceEvent) ev );
            }
        }

        /**
         * Adds a notification source listener.
         *
         * @param listener
         */
        public static void add( IListener listener )
        {
            IEvent.Listeners.add( new Listener( listener ) );
        }

        /**
         * Instantiates a listener from the class and adds it.
         *
         * @param cls_listener listener class
         */
        public static void instantiateOnEvent( Class<?> cls_listener )
        {
            IEvent.Listeners.add( new BaseListeners.ClassEvListener( cls_listener, new Listeners.Listener() ) );
        }

        /**
         * Removes a notification source listener.
         *
         * @param listener
         */
        public static void remove( IListener listener )
        {
            // Passes the caller's listener and INotificationSourceEvent.class, not the Listener
            // wrapper built in add().
            IEvent.Listeners.remove( listener, INotificationSourceEvent.class );
        }

        /**
         * Removes a notification source listener class.
         *
         * @param cls_listener
         */
        public static void remove( Class<?> cls_listener )
        {
            IEvent.Listeners.remove( cls_listener, INotificationSourceEvent.class );
        }
    }

    /**
     * Standard interface for listeners.
     */
    interface IListener
    {
        void onEvent( INotificationSourceEvent event );
    }
}
