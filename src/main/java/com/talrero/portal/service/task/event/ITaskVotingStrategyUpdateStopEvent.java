package com.talrero.portal.service.task.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Event interface for a voting strategy update stop on a task definition. It exposes the
 * definition URI and an update type string. The nested classes register and remove both
 * asynchronous and synchronous listeners for this event type.
 */
public interface ITaskVotingStrategyUpdateStopEvent extends IEvent
{

    /**
     * Returns the task definition URI for which voting strategy will be updated
     *
     * @return task definition URI
     */
    IURI getTaskDefinitionURI();


    /**
     * Returns the Voting Strategy Update Type
     *
     * @return Voting Strategy Update Type
     */
    String getVotingStrategUpdateType();


    // --------------------------- INNER CLASSES --------------------------
    /**
     * Utility class to track this listeners
     */
    public static class Listeners extends IEvent.Listeners
    {
        /**
         * Listener descriptor.
         */
        private static class Listener extends IEvent.Listeners.Listener
        {
            // -- Constructor ----------------------------------------------
            Listener(IListener listener)
            {
                // Binds the given IListener to this event type. onEvent casts the stored object to
                // IListener, so it must implement that interface.
                super(listener, ITaskVotingStrategyUpdateStopEvent.class);
            }


            /**
             * No-argument descriptor used only as a template for class-based registration in
             * instantiateOnEvent, where no listener object exists yet.
             */
            Listener()
            {
                // Records just the event type; the listener instance comes later, when the
                // registered class is instantiated.
                super(ITaskVotingStrategyUpdateStopEvent.class);
            }


            // -- Overrides ------------------------------------------------
            /**
             * {@inheritDoc}
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((ITaskVotingStrategyUpdateStopEvent) ev);
            }


        }


        /**
         * Add a new listener to this event. <p> Only events triggered after listener registration are notified.</p>
         *
         * @param listener notification listener
         */
        public static void add(IListener listener)
        {
            // Wraps the caller's listener in this type-bound descriptor before the inherited add.
            // The onEvent override casts incoming events to ITaskVotingStrategyUpdateStopEvent.
            add(new Listener(listener));
        }


        /**
         * Instantiate a class on event notification.<p> The instantiated class needs a constructor that takes a single object parameter.</p>
         *
         * @param cls_listener listener class to instantiate
         */
        public static void instantiateOnEvent(Class cls_listener)
        {
            // Registers a listener class instead of an instance. The template Listener fixes the
            // event type, and the class needs a single-object-parameter constructor as this
            // method's doc states.
            add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }


        /**
         * Remove all listener instances registered by the specified class.
         *
         * @param cls_listener listener class
         */
        public static void remove(Class cls_listener)
        {
            // Removal is keyed by both the listener class and this event type, so registrations of
            // that class for other events are matched by a different key.
            remove(cls_listener, ITaskVotingStrategyUpdateStopEvent.class);
        }


        /**
         * Remove a listener from this event.
         *
         * @param listener notification listener
         */
        public static void remove(IListener listener)
        {
            // Uses this event type as the key so removal matches the registration made by add for
            // this listener.
            remove(listener, ITaskVotingStrategyUpdateStopEvent.class);
        }


    }


    /**
     * Synchronous listener.
     */
    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        /**
         * Listener descriptor.
         */
        protected static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            // -- Constructor ----------------------------------------------
            SynchronousListener(ISynchronousListener listener)
            {
                // Binds a synchronous listener to this event type. onEvent casts to
                // ISynchronousListener, so the object must implement it.
                super(listener, ITaskVotingStrategyUpdateStopEvent.class);
            }


            /**
             * Constructor with specified events handled class.
             *
             * @param listener  the listener object
             * @param itf_event the class handled by this listener. null if all classes are
             */
            protected SynchronousListener(Object listener, Class itf_event)
            {
                // Allows subclasses to set the handled event class, or null for all classes per
                // this constructor's doc. onEvent still casts each event to
                // ITaskVotingStrategyUpdateStopEvent.
                super(listener, itf_event);
            }


            // -- Overrides ------------------------------------------------
            /**
             * {@inheritDoc}
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskVotingStrategyUpdateStopEvent) ev);
            }


        }


        /**
         * Add a new synchronous listener to this event.
         *
         * @param listener notification listener
         */
        public static void add(ISynchronousListener listener)
        {
            // Wraps the listener so dispatch calls onSynchronousEvent with a typed
            // ITaskVotingStrategyUpdateStopEvent.
            add(new SynchronousListener(listener));
        }


        /**
         * Remove a synchronous listener from this event.
         *
         * @param listener notification listener
         */
        public static void remove(ISynchronousListener listener)
        {
            // The event type must match the one used in add for the same registration to be found
            // and removed.
            remove(listener, ITaskVotingStrategyUpdateStopEvent.class);
        }


    }


    // -- Listener definition ------------------------------------------
    /**
     * Identifies a synchronous listener attached to this event.
     */
    public static interface ISynchronousListener
    {
        /**
         * Notification method to be invoked when this event occurs.
         *
         * @param event notification event
         */
        void onSynchronousEvent(ITaskVotingStrategyUpdateStopEvent event);
    }


    /**
     * Identifies a listener attached to this event.
     */
    public static interface IListener
    {
        /**
         * Notification method to be invoked when this event occurs.
         *
         * @param event notification event
         */
        void onEvent(ITaskVotingStrategyUpdateStopEvent event);
    }


}
