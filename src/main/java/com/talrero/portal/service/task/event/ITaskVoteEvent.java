package com.talrero.portal.service.task.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * $ Implementing classes will get Task Vote Event when any Task Vote has been cast.
 **/
public interface ITaskVoteEvent extends IEvent
{

    /**
     * Returns task URI that the vote is casted on.
     *
     * @return URI
     */
    IURI getTaskURI();

    /**
     * Returns version of the task for which the vote has been casted.
     *
     * @return version
     */
    int getTaskVersion();

    /**
     * Returns User Id of the user who has casted Vote event
     *
     * @return UserId (pk)
     */
    int getUserID();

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
                // Binds the given IListener to ITaskVoteEvent so the descriptor carries both the
                // callback and the event type. onEvent below casts to IListener, so the object
                // passed here must implement it.
                super(listener, ITaskVoteEvent.class);
            }


            /**
             * No-argument descriptor used only as a template for class-based registration in
             * instantiateOnEvent. No listener object exists yet at that point.
             */
            Listener()
            {
                // Only the event type is recorded here; the listener instance is supplied later,
                // when the registered class is instantiated.
                super(ITaskVoteEvent.class);
            }


            // -- Overrides ------------------------------------------------
            /**
             * {@inheritDoc}
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((ITaskVoteEvent) ev);
            }


        }


        /**
         * Add a new listener to this event. <p> Only events triggered after listener registration are notified.</p>
         *
         * @param listener notification listener
         */
        public static void add(IListener listener)
        {
            // Wraps the caller's listener in this type-bound descriptor before handing it to the
            // inherited add. The overridden onEvent then casts the raw event to ITaskVoteEvent for
            // the callback.
            add(new Listener(listener));
        }


        /**
         * Instantiate a class on event notification.
         * <p>
         * The instantiated class needs a constructor that takes a single object parameter.
         * </p>
         *
         * @param cls_listener listener class to instantiate
         */
        public static void instantiateOnEvent(Class cls_listener)
        {
            // Registers a class rather than an instance. The template Listener ties it to
            // ITaskVoteEvent, and per this method's own doc, the class must offer a constructor
            // taking a single object parameter.
            add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }


        /**
         * Remove all listener instances registered by the specified class.
         *
         * @param cls_listener listener class
         */
        public static void remove(Class cls_listener)
        {
            // Removal is keyed by class and by ITaskVoteEvent. Registrations of the same class
            // made for other event types are matched by a different key.
            remove(cls_listener, ITaskVoteEvent.class);
        }


        /**
         * Remove a listener from this event.
         *
         * @param listener notification listener
         */
        public static void remove(IListener listener)
        {
            // Passes ITaskVoteEvent as the event type so removal matches what add registered for
            // this listener under this event.
            remove(listener, ITaskVoteEvent.class);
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
                // Binds a synchronous listener to ITaskVoteEvent. onEvent casts to
                // ISynchronousListener, so the object must implement that interface.
                super(listener, ITaskVoteEvent.class);
            }


            /**
             * Constructor with specified events handled class.
             *
             * @param listener  the listener object
             * @param itf_event the class handled by this listener. null if all classes are
             */
            protected SynchronousListener(Object listener, Class itf_event)
            {
                // Lets subclasses choose the handled event class, passing null to handle all
                // classes per this constructor's doc. The onEvent override still casts every event
                // to ITaskVoteEvent.
                super(listener, itf_event);
            }


            // -- Overrides ------------------------------------------------
            /**
             * {@inheritDoc}
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskVoteEvent) ev);
            }


        }


        /**
         * Add a new synchronous listener to this event.
         *
         * @param listener notification listener
         */
        public static void add(ISynchronousListener listener)
        {
            // Wraps the listener in the ITaskVoteEvent-bound descriptor so dispatch reaches
            // onSynchronousEvent with a typed event.
            add(new SynchronousListener(listener));
        }


        /**
         * Remove a synchronous listener from this event.
         *
         * @param listener notification listener
         */
        public static void remove(ISynchronousListener listener)
        {
            // The event type passed here must match the one used in add so the same registration
            // is found and removed.
            remove(listener, ITaskVoteEvent.class);
        }


    }


    // -- Listener definition ------------------------------------------
    /**
     * Identifies a synchronous listener attached to this event.
     */
    public static interface ISynchronousListener
    {
        /**
         * $ Notification method to be invoked when this event occurs.
         *
         * @param event notification event
         */
        void onSynchronousEvent(ITaskVoteEvent event);
    }


    /**
     * Identifies a listener attached to this event.
     */
    public static interface IListener
    {
        /**
         * $ Notification method to be invoked when this event occurs.
         *
         * @param event notification event
         */
        void onEvent(ITaskVoteEvent event);
    }


}
