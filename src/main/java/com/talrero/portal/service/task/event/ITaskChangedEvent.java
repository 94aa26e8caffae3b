/*
 * Describes a change to a task: its URI, an operation code, the source of the change, and the task
 * and its data before and after. Three registries are offered: Listeners, QueueListeners tied to a
 * named queue, and SynchronousListeners. Each wraps the caller's callback in an adapter bound to
 * ITaskChangedEvent.class that casts the event and forwards it. instantiateOnEvent and
 * remove(Class) register and unregister a listener class instead of an instance.
 */
package com.talrero.portal.service.task.event;

import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ITaskChangedEvent extends IEvent
{
    /**
     * Same string as ITaskTimedEvent.QUEUE_NAME, so both event types name the same queue.
     */
    public static final String QUEUE_NAME = "com.talrero.portal.task.queue";

    /**
     * Operation codes 1 to 7 for getOperation; ITaskTimedEvent also uses 1, so a code has meaning
     * only together with its event type.
     */
    public static final int OPERATION_CREATE_NEW                = 1;
    public static final int OPERATION_UPDATE                    = 2;
    public static final int OPERATION_DELETE                    = 3;
    public static final int OPERATION_COMMENT_ADDED             = 4;
    public static final int OPERATION_COMMENT_UPDATED           = 5;
    public static final int OPERATION_COMMENT_DELETED           = 6;
    public static final int OPERATION_ASSIGNMENT_UPDATED        = 7;

    /**
     * @return the URI of the changed task
     */
    IURI getTaskURI();

    /**
     * The operation that occurred on the task, one of the OPERATION_* constants
     */
    int getOperation();

    /**
     * The source URI, that made this change
     * @return The URI of the source of the change
     */
    IURI getSourceURI();

    /**
     * The task as it was immediately before the change
     */
    ITask getOldTask();

    /**
     * The task after this change was applied
     */
    ITask getNewTask();

    /**
     * Return the data in the task before the change
     */
    Object getOldTaskData();

    /**
     * Return the data in the task after the change
     */
    Object getNewTaskData();

    public static class Listeners extends IEvent.Listeners
    {

        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, ITaskChangedEvent.class);
            }

            /**
             * Carries no listener; used by instantiateOnEvent, where a class rather than an
             * instance is registered.
             */
            Listener()
            {
                super(ITaskChangedEvent.class);
            }

            /**
             * Casts the event and listener back to this interface's types and forwards the call.
             */
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener)listener).onEvent((ITaskChangedEvent)ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new ITaskChangedEvent.Listeners.Listener(listener));
        }

        public static void instantiateOnEvent(Class<?> cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new ITaskChangedEvent.Listeners.Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, ITaskChangedEvent.class);
        }

        /**
         * Counterpart of instantiateOnEvent, removing a registration made by class.
         */
        public static void remove(Class<?> cls_listener)
        {
            remove(cls_listener, ITaskChangedEvent.class);
        }
    }

    public interface IListener
    {
        void onEvent(ITaskChangedEvent event);
    }

    public static class QueueListeners extends IEvent.QueueListeners  {
        public static void add(IListener listener, String queue_name)
        {
            // Reuses the private Listeners adapter, which is reachable here because both are
            // nested in the same interface, so queue listeners receive calls on the same
            // IListener.onEvent.
            add(new ITaskChangedEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, ITaskChangedEvent.class, queue_name);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        protected static class SynchronousListener extends
                IEvent.SynchronousListeners.SynchronousListener {

            SynchronousListener(ISynchronousListener listener) {
                super(listener, ITaskChangedEvent.class);
            }

            /**
             * Protected so subclasses can bind the adapter to a different event class.
             */
            protected SynchronousListener(Object listener, Class<?> itf_event) {
                super(listener, (Class) itf_event);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskChangedEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new ITaskChangedEvent.SynchronousListeners.SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, ITaskChangedEvent.class);
        }
    }

    public interface ISynchronousListener
    {
        void onSynchronousEvent(ITaskChangedEvent event);
    }
}
