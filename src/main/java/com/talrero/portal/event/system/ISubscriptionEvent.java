/*
 * Declares a subscription event carrying an operation code and the thing ID of the subscription,
 * with static helpers to register callbacks for it. Registration wraps a typed listener in a
 * private adapter bound to ISubscriptionEvent.class, whose onEvent casts the framework's untyped
 * arguments and calls the typed method. Queue registrations reuse the plain adapter, while
 * synchronous ones have their own.
 */
package com.talrero.portal.event.system;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ISubscriptionEvent extends ISystemEvent {
    /**
     * Operation codes, consecutive from 8193 to 8196, below the notification codes that start at
     * 8209.
     */
    int SET_SUBSCRIPTION = 8193;
    int UNSUBSCRIBE = 8194;
    int VIEW_SUBSCRIPTION = 8195;
    int GET_SUBSCRIPTION = 8196;
    
    public static interface IListener {
        public void onEvent(final ISubscriptionEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final ISubscriptionEvent event);
    }
    
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final ISubscriptionEvent.IListener listener) {
                super(listener, ISubscriptionEvent.class);
            }

            /**
             * No-argument form used only by instantiateOnEvent, where the class passed to
             * BaseListeners.ClassEvListener, not an instance, identifies the listener.
             */
            Listener() {
                super(ISubscriptionEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ISubscriptionEvent.IListener)listener).onEvent((ISubscriptionEvent)ev);
            }
        }
        
        public static void add(final ISubscriptionEvent.IListener listener) {
            add(new ISubscriptionEvent.Listeners.Listener(listener));
        }
        
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new ISubscriptionEvent.Listeners.Listener()));
        }
        
        public static void remove(final ISubscriptionEvent.IListener listener) {
            remove(listener, ISubscriptionEvent.class);
        }
        
        /**
         * Counterpart to instantiateOnEvent, keyed by the listener class and
         * ISubscriptionEvent.class.
         */
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, ISubscriptionEvent.class);
        }
    }

    /**
     * Synchronous registration offers only instance-based add and remove; there is no class-based
     * form as in Listeners, and callbacks arrive through onSynchronousEvent.
     */
    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final ISubscriptionEvent.ISynchronousListener listener) {
                super(listener, ISubscriptionEvent.class);
            }
            
            /**
             * Casts as in the plain adapter; a mismatched event or listener throws
             * ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ISubscriptionEvent.ISynchronousListener)listener).onSynchronousEvent((ISubscriptionEvent)ev);
            }
        }
        
        public static void add(final ISubscriptionEvent.ISynchronousListener listener) {
            add(new ISubscriptionEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        public static void remove(final ISubscriptionEvent.ISynchronousListener listener) {
            remove(listener, ISubscriptionEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        public static void add(final ISubscriptionEvent.IListener listener, final String queue_name) {
            add(new ISubscriptionEvent.Listeners.Listener(listener), queue_name);
        }

        /**
         * Takes the queue_name given to add alongside the original listener and this event class.
         */
        public static void remove(final ISubscriptionEvent.IListener listener, final String queue_name) {
            remove(listener, ISubscriptionEvent.class, queue_name);
        }
    }
    
    public int getOperation();
    
    public IThingID getSubscriptionID();
}
