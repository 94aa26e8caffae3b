/*
 * Event for a timed occurrence on a task, giving the task URI, an operation code and a task rule
 * URI; OPERATION_EXPIRED is the only code defined. It offers the same three registries as the
 * task-changed event: Listeners with instance or class registration, QueueListeners tied to a
 * named queue, and SynchronousListeners. Each wraps the caller's callback in an adapter bound to
 * ITaskTimedEvent.class that casts the event and forwards it.
 */
package com.talrero.portal.service.task.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ITaskTimedEvent extends IEvent
{
    /**
     * Same queue name as ITaskChangedEvent.QUEUE_NAME.
     */
    public static final String QUEUE_NAME = "com.talrero.portal.task.queue";

    /**
     * Value 1 is also OPERATION_CREATE_NEW in ITaskChangedEvent, so check the event type before
     * reading the code.
     */
    public static final int OPERATION_EXPIRED                = 1;

    /**
     * @return the URI of the task
     */
    IURI getTaskURI();

    /**
     * The operation that occurred on the task, one of the OPERATION_* constants
     */
    int getOperation();

    /**
     * @return the URI of the task rule
     */
    IURI getTaskRuleURI();

    public static class Listeners extends IEvent.Listeners
    {

        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, ITaskTimedEvent.class);
            }

            /**
             * Listener-less adapter, used only by instantiateOnEvent.
             */
            Listener()
            {
                super(ITaskTimedEvent.class);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((IListener)listener).onEvent((ITaskTimedEvent)ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listeners.Listener(listener));
        }

        public static void instantiateOnEvent(Class<?> cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new Listeners.Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, ITaskTimedEvent.class);
        }

        /**
         * Undoes a registration made through instantiateOnEvent.
         */
        public static void remove(Class<?> cls_listener)
        {
            remove(cls_listener, ITaskTimedEvent.class);
        }
    }

    public interface IListener
    {
        void onEvent(ITaskTimedEvent event);
    }

    public static class QueueListeners extends IEvent.QueueListeners  {
        public static void add(IListener listener, String queue_name)
        {
            // Uses the Listeners adapter, so queue listeners are called through IListener.onEvent
            // as well.
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, ITaskTimedEvent.class, queue_name);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        protected static class SynchronousListener extends
                IEvent.SynchronousListeners.SynchronousListener {

            SynchronousListener(ISynchronousListener listener) {
                super(listener, ITaskTimedEvent.class);
            }

            /**
             * Protected so subclasses can bind the adapter to a different event class.
             */
            protected SynchronousListener(Object listener, Class<?> itf_event) {
                super(listener, (Class) itf_event);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskTimedEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListeners.SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, ITaskTimedEvent.class);
        }
    }

    public interface ISynchronousListener
    {
        void onSynchronousEvent(ITaskTimedEvent event);
    }
}
