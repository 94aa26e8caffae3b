/*
 * Event for a stopped reindex, giving the task definition URI and an index engine type as a
 * string. Listeners and SynchronousListeners wrap the caller's callback in adapters bound to
 * ITaskReindexStopEvent.class, which cast the event and forward it. instantiateOnEvent and
 * remove(Class) work with a listener class instead of an instance. Unlike the task-changed and
 * task-timed events, it has no queue registry.
 */
package com.talrero.portal.service.task.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ITaskReindexStopEvent extends IEvent {

   /**
    * Task definition URI for which reindex was stopped.
    */
   IURI getTaskDefinitionURI();
   String getIndexEngineType();

    public static class Listeners extends IEvent.Listeners
    {

        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, ITaskReindexStopEvent.class);
            }

            /**
             * Listener-less adapter, used only by instantiateOnEvent.
             */
            Listener()
            {
                super(ITaskReindexStopEvent.class);
            }

            /**
             * Casts the event and listener to this interface's types before calling onEvent.
             */
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener)listener).onEvent((ITaskReindexStopEvent)ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listeners.Listener(listener));
        }

        public static void instantiateOnEvent(Class cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new Listeners.Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, ITaskReindexStopEvent.class);
        }

        /**
         * Undoes a registration made through instantiateOnEvent.
         */
        public static void remove(Class cls_listener)
        {
            remove(cls_listener, ITaskReindexStopEvent.class);
        }
    }

    public interface IListener
    {
        void onEvent(ITaskReindexStopEvent event);
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        protected static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
             SynchronousListener(ISynchronousListener listener) {
                super(listener, ITaskReindexStopEvent.class);
            }
            /**
             * Protected so subclasses can bind the adapter to another event class.
             */
            protected SynchronousListener(Object listener, Class itf_event) {
                super(listener, itf_event);
            }

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((ITaskReindexStopEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListeners.SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, ITaskReindexStopEvent.class);
        }
    }

    public interface ISynchronousListener
    {
        void onSynchronousEvent(ITaskReindexStopEvent event);
    }
}
