/*
 * Declares a notification event carrying an operation code and an inbox URI, plus the helpers used
 * to register callbacks for it. Each add wraps the caller's typed listener in a private adapter
 * tagged with INotificationEvent.class. The event framework later hands that adapter untyped
 * objects, which the adapter casts back and forwards to the typed callback. Plain, synchronous and
 * queue registrations go through three different base classes.
 */
package com.talrero.portal.event.system;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface INotificationEvent extends ISystemEvent {
    /**
     * Operation codes run consecutively from 8209 to 8213 and do not overlap the subscription
     * event codes 8193 to 8196, so a new code should stay clear of both ranges.
     */
    int DELETE_INBOX_NOTIFICATIONS = 8209;
    int DELETE_INBOX_ALL_NOTIFICATIONS = 8210;
    int LIST_INBOX_NOTIFICATIONS = 8211;
    int VIEW_INBOX_NOTIFICATIONS = 8212;
    int UPDATE_INBOX_PROPERTIES = 8213;
    
    public static interface IListener {
        public void onEvent(final INotificationEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final INotificationEvent event);
    }
    
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final INotificationEvent.IListener listener) {
                super(listener, INotificationEvent.class);
            }

            Listener() {
                super(INotificationEvent.class);
            }
            
            /**
             * Both casts assume the framework passes an INotificationEvent and the IListener
             * wrapped at construction; any other object fails here with ClassCastException, not at
             * registration time.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((INotificationEvent.IListener)listener).onEvent((INotificationEvent)ev);
            }
        }
        
        public static void add(final INotificationEvent.IListener listener) {
            add(new INotificationEvent.Listeners.Listener(listener));
        }
        
        /**
         * Registers by class rather than instance: an adapter with no listener is paired with
         * cls_listener in BaseListeners.ClassEvListener, and remove(Class) is the matching way to
         * unregister.
         */
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new INotificationEvent.Listeners.Listener()));
        }
        
        /**
         * Expects the same listener object that was passed to add, not the adapter add created,
         * plus this event class.
         */
        public static void remove(final INotificationEvent.IListener listener) {
            remove(listener, INotificationEvent.class);
        }
        
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, INotificationEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final INotificationEvent.ISynchronousListener listener) {
                super(listener, INotificationEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((INotificationEvent.ISynchronousListener)listener).onSynchronousEvent((INotificationEvent)ev);
            }
        }
        
        public static void add(final INotificationEvent.ISynchronousListener listener) {
            add(new INotificationEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        public static void remove(final INotificationEvent.ISynchronousListener listener) {
            remove(listener, INotificationEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        /**
         * Reuses the private plain-listener adapter, so a queued listener implements IListener,
         * not the synchronous callback.
         */
        public static void add(final INotificationEvent.IListener listener, final String queue_name) {
            add(new INotificationEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final INotificationEvent.IListener listener, final String queue_name) {
            remove(listener, INotificationEvent.class, queue_name);
        }
    }
    
    public int getOperation();
    
    public IURI getInbox();
}
