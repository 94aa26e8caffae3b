/*
 * Defines an event that carries a task URI and the kind of distribution change, plus two listener
 * registries: a plain one and a synchronous one. Each registry wraps a caller's listener in an
 * adapter bound to ITaskDistributionChangedEvent.class. The adapter's onEvent casts the delivered
 * object and forwards it to the typed callback. Removal passes that same interface class as the
 * key.
 */
package com.talrero.portal.service.task.event;

import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Event fired when the distribution of a task is added to, removed, or entirely removed.
 */
public interface ITaskDistributionChangedEvent extends IEvent {

    /**
     * getOperation returns one of these three values, so a listener can branch on it without
     * inspecting the task.
     */
    enum DistributionChangeType{ADD,REMOVE, REMOVE_ALL}

    /** Returns the URI of the task for which distribution has changed **/
    IURI getTaskURI();


    DistributionChangeType getOperation();

    public static class Listeners extends IEvent.Listeners
    {
        /**
         * The adapter that the base registry holds; it links a typed IListener to the untyped
         * dispatch call onEvent(Object, Object).
         */
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, ITaskDistributionChangedEvent.class);
            }

            /**
             * This class-instantiated listener is bound to this event interface.
             */
            Listener()
            {
                super(ITaskDistributionChangedEvent.class);
            }

            /**
             * The cast fails if an event that is not an ITaskDistributionChangedEvent is delivered
             * here.
             */
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener)listener).onEvent((ITaskDistributionChangedEvent)ev);
            }
        }

        public static void add(IListener listener)
        {
            // Instance listeners are registered under ITaskDistributionChangedEvent.
            add(new ITaskDistributionChangedEvent.Listeners.Listener(listener));
        }

        /**
         * Registers by listener class rather than by instance, pairing the class with an adapter
         * built by the no-argument constructor; remove(Class) undoes this under the same interface
         * key.
         */
        public static void instantiateOnEvent(Class<?> cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new ITaskDistributionChangedEvent.Listeners.Listener()));
        }

        public static void remove(IListener listener)
        {
            // Removes under ITaskDistributionChangedEvent, the key used at registration.
            remove(listener, ITaskDistributionChangedEvent.class);
        }

        public static void remove(Class<?> cls_listener)
        {
            remove(cls_listener, ITaskDistributionChangedEvent.class);
        }
    }

    public interface IListener
    {
        void onEvent(ITaskDistributionChangedEvent event);
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        protected static class SynchronousListener extends
                IEvent.SynchronousListeners.SynchronousListener {

            SynchronousListener(ISynchronousListener listener) {
                super(listener, ITaskDistributionChangedEvent.class);
            }

            /**
             * This lets a subclass bind the adapter to another event interface, but onEvent still
             * casts to ISynchronousListener and to this event type.
             */
            protected SynchronousListener(Object listener, Class itf_event) {
                super(listener, itf_event);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskDistributionChangedEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new ITaskDistributionChangedEvent.SynchronousListeners.SynchronousListener(listener));
        }

        /**
         * Uses the same interface key as add here, so it finds the adapter that add wrapped around
         * this listener.
         */
        public static void remove(ISynchronousListener listener)
        {
            remove(listener, ITaskDistributionChangedEvent.class);
        }
    }

    /**
     * The method name differs from IListener.onEvent, so one class can implement both interfaces
     * without the two methods colliding.
     */
    public interface ISynchronousListener
    {
        void onSynchronousEvent(ITaskDistributionChangedEvent event);
    }
}
