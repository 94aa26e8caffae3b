/*
 * Declares CAF events carrying a web application ID, the listener types for them, and three
 * registration helpers. Listeners and SynchronousListeners wrap a CAF listener in an adapter and
 * register it with BaseListeners or BaseSynchronousListeners, together with the event class. When
 * an event is delivered, the adapter casts the stored listener back and calls onEvent or
 * onSynchronousEvent. QueueListeners reuses the Listeners adapter but registers it under a queue
 * named after the event class. Removal passes the original listener and event class, not the
 * adapter.
 */
package com.talrero.caf.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.BaseSynchronousListeners;
import com.talrero.rtl.event.IEvent;

/**
 * An event raised by (or for) a CAF application. Listeners register for one event class (or
 * interface) and receive the events that are instances of it.
 */
public interface ICAFEvent extends INotifiableEvent
{
    /**
     * The ID of the web application the event belongs to.
     */
    String getWebAppID();

    void setWebAppID(String webAppID);

    interface IListener
    {
        public void onEvent(IEvent event);
    }

    interface ISynchronousListener
    {
        public void onSynchronousEvent(IEvent event);
    }

    class Listeners extends IEvent.Listeners
    {
        static class Listener extends IEvent.Listeners.Listener
        {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            Listener(IListener listener, Class<? extends IEvent> eventClass)
            {
                // The raw cast fits the event class to the base constructor's parameter; the
                // resulting warnings are suppressed above.
                super(listener, (Class)eventClass);
            }

            /**
             * The cast back to IListener holds because this adapter is only constructed with an
             * IListener.
             */
            protected void onEvent(Object event, Object listener)
            {
                ((IListener)listener).onEvent((IEvent)event);
            }
        }

        public static void add(IListener listener, Class<? extends IEvent> eventClass)
        {
            BaseListeners.add(new Listener(listener, eventClass));
        }

        public static void remove(IListener listener, Class<? extends IEvent> eventClass)
        {
            // Called with the listener as passed to add, not with the Listener adapter that add
            // created.
            BaseListeners.remove(listener, eventClass);
        }
    }

    class SynchronousListeners extends IEvent.SynchronousListeners
    {
        static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            SynchronousListener(ISynchronousListener listener, Class<? extends IEvent> eventClass)
            {
                super(listener, (Class)eventClass);
            }

            protected void onEvent(Object event, Object listener)
            {
                ((ISynchronousListener)listener).onSynchronousEvent((IEvent)event);
            }
        }

        public static void add(ISynchronousListener listener, Class<? extends IEvent> eventClass)
        {
            BaseSynchronousListeners.add(new SynchronousListener(listener, eventClass));
        }

        public static void remove(ISynchronousListener listener, Class<? extends IEvent> eventClass)
        {
            BaseSynchronousListeners.remove(listener, eventClass);
        }
    }

    /**
     * Listeners served from a queue named after the event class, so that events of one class
     * are handled one after another.
     */
    class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, Class<? extends IEvent> eventClass)
        {
            // For an event class com.example.FooEvent the queue is named "com.example.FooEvent",
            // so remove must be given the same class to address the same queue.
            IEvent.QueueListeners.add(new Listeners.Listener(listener, eventClass), eventClass.getName());
        }

        public static void remove(IListener listener, Class<? extends IEvent> eventClass)
        {
            IEvent.QueueListeners.remove(listener, eventClass, eventClass.getName());
        }
    }
}
