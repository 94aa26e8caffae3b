package com.talrero.portal.service.notification.delivery;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.List;

/**
 * Its Listeners and QueueListeners register under IDigestDeliveryEvent.class, so they are separate
 * from those added through INotificationSourceEvent.Listeners.
 */
public interface IDigestDeliveryEvent extends INotificationSourceEvent
{
    /**
     * The associated subscription.
     */
    IThingID getSubscriptionID();

    /**
     * The delivery mode.
     */
    int getDeliveryMode();

    /**
     * Source events of the digest.
     */
    java.util.List<IPortalEvent> getSourceEvents();
    
    
	/**
	 * Application criteria list configured.
	 */
	List<IThingID> getAppCriterias();

    /**
     * Standard interface for listeners.
     */
    interface IListener
    {
        void onEvent( IDigestDeliveryEvent event );
    }

    /**
     * Utilities for adding or removing listeners for notification events.
     */
    class Listeners extends IEvent.Listeners
    {
        /**
         * Listener class for delivery events.
         */
        private static class Listener extends IEvent.Listeners.Listener
        {
            /**
             * Wraps one IListener instance and tags it with IDigestDeliveryEvent.class as the
             * event type it handles.
             */
            Listener( IListener listener )
            {
                super( listener, IDigestDeliveryEvent.class );
            }

            /**
             * Used only by instantiateOnEvent, where a listener class is supplied instead of an
             * instance.
             */
            Listener()
            {
                super( IDigestDeliveryEvent.class );
            };

            /**
             * The cast assumes the registered listener is an IDigestDeliveryEvent.IListener. Any
             * other object reaching here throws ClassCastException.
             */
            @Override
            protected void onEvent( Object ev, Object listener )
            {
                ((IListener) listener).onEvent( ( IDigestDeliveryEvent ) ev );
            }
        }

        /**
         * Adds a delivery listener.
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
         * Removes a delivery listener.
         *
         * @param listener
         */
        public static void remove( IListener listener )
        {
            // Passes the caller's listener and the event class, not the Listener wrapper that
            // add() created.
            IEvent.Listeners.remove( listener, IDigestDeliveryEvent.class );
        }

        /**
         * Removes a delivery listener class.
         *
         * @param cls_listener
         */
        public static void remove( Class<?> cls_listener )
        {
            IEvent.Listeners.remove( cls_listener, IDigestDeliveryEvent.class );
        }
    }

    /**
     * Utilities for adding or removing queue listeners for delivery events.
     */
    class QueueListeners extends IEvent.QueueListeners
    {
        /**
         * Adds a queue listener for delivery events.
         *
         * @param listener
         * @param queue_name queue to which the listener is attached
         */
        public static void add( IDigestDeliveryEvent.IListener listener, String queue_name )
        {
            // Reuses the Listeners wrapper, so queued events reach IListener.onEvent through the
            // same cast as direct listeners.
            IEvent.QueueListeners.add( new IDigestDeliveryEvent.Listeners.Listener( listener ), queue_name );
        }

        /**
         * Removes a queue listener that listens to delivery events.
         *
         * @param listener
         * @param queue_name queue name, should be same as in add()
         */
        public static void remove( IDigestDeliveryEvent.IListener listener, String queue_name )
        {
            // Pass the same listener instance that was given to add(), not a new one.
            IEvent.QueueListeners.remove( listener, IDigestDeliveryEvent.class, queue_name );
        }
    }
}
