package com.talrero.portal.service.notification.delivery;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import java.util.List;

/**
 * Carries one source event with its matching subscriptions. Its Listeners and QueueListeners
 * register under ISubscriptionDeliveryEvent.class, not the parent event class.
 */
public interface ISubscriptionDeliveryEvent extends INotificationSourceEvent
{
    /**
     * The source event of the Subscription delivery.
     */
    IPortalEvent getSourceEvent();

    /**
     * Matching subscriptions list.
     */
    java.util.List<IThingID> getSubscriptions();
    
   /**
    * Matching application criterias list.
    */
    java.util.List<IThingID> getAppCriterias();

    /**
     * The task assignees, if specified.
     */
    List<IURI> getAssignedToList();

    /**
     * The task delegates, if specified.
     */
    List<IURI> getDelegatedToList();

    /**
     * Standard interface for listeners.
     */
    interface IListener
    {
        void onEvent( ISubscriptionDeliveryEvent event );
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
            Listener( IListener listener )
            {
                super( listener, ISubscriptionDeliveryEvent.class );
            }

            /**
             * Used only by instantiateOnEvent, where a listener class is supplied instead of an
             * instance.
             */
            Listener()
            {
                super( ISubscriptionDeliveryEvent.class );
            };

            /**
             * The cast assumes the registered listener is an ISubscriptionDeliveryEvent.IListener.
             * Any other object reaching here throws ClassCastException.
             */
            @Override
            protected void onEvent( Object ev, Object listener )
            {
                ((IListener) listener).onEvent( ( ISubscriptionDeliveryEvent ) ev );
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
            // Passes the caller's listener and the event class, not the wrapper that add()
            // created.
            IEvent.Listeners.remove( listener, ISubscriptionDeliveryEvent.class );
        }

        /**
         * Removes a delivery listener class.
         *
         * @param cls_listener
         */
        public static void remove( Class<?> cls_listener )
        {
            IEvent.Listeners.remove( cls_listener, ISubscriptionDeliveryEvent.class );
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
        public static void add( IListener listener, String queue_name )
        {
            // Reuses the Listeners wrapper, so queued events reach IListener.onEvent through the
            // same cast as direct listeners.
            IEvent.QueueListeners.add( new Listeners.Listener( listener ), queue_name );
        }

        /**
         * Removes a queue listener that listens to delivery events.
         *
         * @param listener
         * @param queue_name queue name, should be same as in add()
         */
        public static void remove( IListener listener, String queue_name )
        {
            // Pass the same listener instance that was given to add(), together with the queue
            // name used there.
            IEvent.QueueListeners.remove( listener, ISubscriptionDeliveryEvent.class, queue_name );
        }
    }
}
