/*
 * Declares a move transfer event that adds a source name, as a String, to the source and
 * destination IDs from ITransferEvent, and the static helpers to register callbacks for it.
 * Registration wraps a typed listener in a private adapter bound to IMoveEvent.class. The
 * adapter's onEvent casts the framework's untyped arguments and calls the typed callback.
 */
package com.talrero.portal.event.transfer;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IMoveEvent extends ITransferEvent {
    public static interface IListener {
        public void onEvent(final IMoveEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final IMoveEvent event);
    }
    
    /**
     * Instance-based and class-based registration share one adapter type; only the constructor
     * used differs.
     */
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final IMoveEvent.IListener listener) {
                super(listener, IMoveEvent.class);
            }

            Listener() {
                super(IMoveEvent.class);
            }
            
            /**
             * Unchecked casts: an argument of another type throws ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((IMoveEvent.IListener)listener).onEvent((IMoveEvent)ev);
            }
        }
        
        public static void add(final IMoveEvent.IListener listener) {
            add(new IMoveEvent.Listeners.Listener(listener));
        }
        
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new IMoveEvent.Listeners.Listener()));
        }
        
        public static void remove(final IMoveEvent.IListener listener) {
            remove(listener, IMoveEvent.class);
        }
        
        /**
         * Removes a class registered through instantiateOnEvent, keyed together with
         * IMoveEvent.class.
         */
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, IMoveEvent.class);
        }
    }

    /**
     * No class-based registration exists for synchronous listeners; only instances can be added or
     * removed.
     */
    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final IMoveEvent.ISynchronousListener listener) {
                super(listener, IMoveEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((IMoveEvent.ISynchronousListener)listener).onSynchronousEvent((IMoveEvent)ev);
            }
        }
        
        public static void add(final IMoveEvent.ISynchronousListener listener) {
            add(new IMoveEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        public static void remove(final IMoveEvent.ISynchronousListener listener) {
            remove(listener, IMoveEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        /**
         * Queued listeners use the plain IListener adapter.
         */
        public static void add(final IMoveEvent.IListener listener, final String queue_name) {
            add(new IMoveEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final IMoveEvent.IListener listener, final String queue_name) {
            remove(listener, IMoveEvent.class, queue_name);
        }
    }
    
    /**
     * Unlike the other accessors in the transfer events, returns a String rather than an IThingID.
     */
    public String getSrcName();
}
